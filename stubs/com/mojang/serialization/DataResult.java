// Stand-in for DataFixerUpper's DataResult: a success value or an error message (with an optional partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * No Lifecycle is tracked, unlike DataFixerUpper's DataResult, whose results and Error record
 * carry one.
 */
public class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    /** The error side of a result: its message and the partial value, if any. */
    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() { return messageSupplier.get(); }
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, message);
    }

    public boolean isSuccess() { return message == null; }

    public boolean isError() { return message != null; }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(message, Optional.ofNullable(value))) : Optional.empty();
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) throw exception.apply(message.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (isSuccess()) return success(f.apply(value));
        return new DataResult<>(value == null ? null : f.apply(value), message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) {
        if (isSuccess()) return f.apply(value);
        if (value == null) return new DataResult<>(null, message);
        DataResult<T> next = f.apply(value);
        Supplier<String> first = message;
        Supplier<String> msg = next.isError() ? () -> first.get() + "; " + next.message.get() : first;
        return new DataResult<>(next.value, msg);
    }

    public DataResult<R> mapError(Function<String, String> f) {
        if (isSuccess()) return this;
        Supplier<String> old = message;
        return new DataResult<>(value, () -> f.apply(old.get()));
    }

    public DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        if (isSuccess()) consumer.accept(value);
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "'" + (value != null ? ": " + value : "") + "]";
    }
}
