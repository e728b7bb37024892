// Stand-in for DataFixerUpper's MapCodec: encodes a value as some entries of a map (by field name) and reads it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {

    /** Puts this value's entries into {@code prefix} (field name to encoded value) and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    /** Reads the value from the entries of a map (field name to encoded value). */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }

            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public String toString() { return self.toString(); }
        };
    }

    /** A map codec with no entries that always reads {@code value}. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return DataResult.success(prefix);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value);
            }
        };
    }

    /** This as a whole-value codec: the value is written as a map of its fields. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> fields = new LinkedHashMap<>();
                if (prefix != null && !prefix.equals(ops.empty())) {
                    DataResult<Map<String, T>> existing = ops.getStringMap(prefix);
                    if (existing.isError()) return DataResult.error(() -> "Cannot add fields to " + prefix);
                    fields.putAll(existing.getOrThrow());
                }
                return self.encode(input, ops, fields).map(m -> {
                    Map<T, T> out = new LinkedHashMap<>();
                    m.forEach((k, v) -> out.put(ops.createString(k), v));
                    return ops.createMap(out);
                });
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStringMap(input).flatMap(m -> self.decode(ops, m)).map(a -> Pair.of(a, input));
            }

            @Override
            public String toString() { return self.toString(); }
        };
    }
}
