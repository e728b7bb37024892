// Stand-in for DataFixerUpper's Codec: a paired encoder and decoder, with the primitive codecs and combinators the mod uses.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> extends Encoder<A>, Decoder<A> {

    Codec<Boolean> BOOL = primitive("Bool", DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<Byte> BYTE = numeric("Byte", DynamicOps::createByte, Number::byteValue);
    Codec<Short> SHORT = numeric("Short", DynamicOps::createShort, Number::shortValue);
    Codec<Integer> INT = numeric("Int", DynamicOps::createInt, Number::intValue);
    Codec<Long> LONG = numeric("Long", DynamicOps::createLong, Number::longValue);
    Codec<Float> FLOAT = numeric("Float", DynamicOps::createFloat, Number::floatValue);
    Codec<Double> DOUBLE = numeric("Double", DynamicOps::createDouble, Number::doubleValue);
    Codec<String> STRING = primitive("String", DynamicOps::createString, DynamicOps::getStringValue);

    private static <V> Codec<V> primitive(String name, PrimitiveWriterFn<V> writer, PrimitiveReaderFn<V> reader) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(V input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(writer.write(ops, input));
            }

            @Override
            public <T> DataResult<Pair<V, T>> decode(DynamicOps<T> ops, T input) {
                return reader.read(ops, input).map(v -> Pair.of(v, ops.empty()));
            }

            @Override
            public String toString() { return name; }
        };
    }

    private static <V extends Number> Codec<V> numeric(String name, PrimitiveWriterFn<V> writer, Function<Number, V> convert) {
        return primitive(name, writer, new PrimitiveReaderFn<>() {
            @Override
            public <T> DataResult<V> read(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }
        });
    }

    /** Writes one primitive value into a format (implemented by DynamicOps method references). */
    interface PrimitiveWriterFn<V> {
        <T> T write(DynamicOps<T> ops, V value);
    }

    /** Reads one primitive value from a format. */
    interface PrimitiveReaderFn<V> {
        <T> DataResult<V> read(DynamicOps<T> ops, T input);
    }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
                    DataResult<T> v = elementCodec.encodeStart(ops, e.getValue());
                    if (k.isError()) return DataResult.error(() -> "Bad map key " + e.getKey() + ": " + k.error().get().message());
                    if (v.isError()) return DataResult.error(() -> "Bad map value for " + e.getKey() + ": " + v.error().get().message());
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach(p -> {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = elementCodec.parse(ops, p.getSecond());
                        if (k.isError()) errors.add(k.error().get().message());
                        else if (v.isError()) errors.add(v.error().get().message());
                        else out.put(k.getOrThrow(), v.getOrThrow());
                    });
                    Map<K, V> result = Collections.unmodifiableMap(out);
                    Pair<Map<K, V>, T> pair = Pair.of(result, ops.empty());
                    return errors.isEmpty() ? DataResult.success(pair) : DataResult.error(() -> String.join("; ", errors), pair);
                });
            }

            @Override
            public String toString() { return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]"; }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (r.isError()) return DataResult.error(() -> "Bad list element " + a + ": " + r.error().get().message());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> self.parse(ops, t)
                            .ifSuccess(out::add)
                            .ifError(e -> errors.add(e.message())));
                    Pair<List<A>, T> pair = Pair.of(Collections.unmodifiableList(out), ops.empty());
                    return errors.isEmpty() ? DataResult.success(pair) : DataResult.error(() -> String.join("; ", errors), pair);
                });
            }

            @Override
            public String toString() { return "ListCodec[" + self + "]"; }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode((A) a, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> {
                    DataResult<? extends S> s;
                    // A RuntimeException thrown by the conversion becomes an error result, which
                    // DataFixerUpper's flatXmap does not do; xmap and comapFlatMap route through
                    // here, so they convert such exceptions too.
                    try {
                        s = to.apply(p.getFirst());
                    } catch (RuntimeException e) {
                        return DataResult.error(() -> "Failed to convert " + p.getFirst() + ": " + e.getMessage());
                    }
                    return s.map(v -> Pair.of((S) v, p.getSecond()));
                });
            }

            @Override
            public String toString() { return self + "[mapped]"; }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encodeStart(ops, input).map(t -> { prefix.put(name, t); return prefix; });
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return self.parse(ops, value).mapError(e -> name + ": " + e);
            }

            @Override
            public String toString() { return "Field[" + name + ": " + self + "]"; }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (input.isEmpty()) return DataResult.success(prefix);
                return self.encodeStart(ops, input.get()).map(t -> { prefix.put(name, t); return prefix; });
            }

            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return self.parse(ops, value).map(Optional::of).mapError(e -> name + ": " + e);
            }

            @Override
            public String toString() { return "OptionalField[" + name + ": " + self + "]"; }
        };
    }

    /** A field that may be absent: absent reads as the default, and the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
