// Stand-in for DataFixerUpper's Either: a value that is one of two kinds.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper's Either, an abstract class, this interface lacks methods such as mapLeft
 * and ifLeft.
 */
public interface Either<L,R> {
    static <L, R> Either<L, R> left(L value) { return new Left<>(value); }

    static <L, R> Either<L, R> right(R value) { return new Right<>(value); }

    Optional<L> left();

    Optional<R> right();

    <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    record Left<L, R>(L value) implements Either<L, R> {
        public Optional<L> left() { return Optional.of(value); }
        public Optional<R> right() { return Optional.empty(); }
        public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return l.apply(value); }
        @Override public String toString() { return "Left[" + value + "]"; }
    }

    record Right<L, R>(R value) implements Either<L, R> {
        public Optional<L> left() { return Optional.empty(); }
        public Optional<R> right() { return Optional.of(value); }
        public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return r.apply(value); }
        @Override public String toString() { return "Right[" + value + "]"; }
    }
}
