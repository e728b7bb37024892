// Stand-in for Minecraft's DataComponentType: the key of one kind of item data component, with its codecs.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class DataComponentType<T> {
    private final Codec<T> codec;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    protected DataComponentType(Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() { return new Builder<>(); }

    /** Null when the component is not saved. */
    public Codec<T> codec() { return codec; }
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }

    @Override public String toString() {
        var key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return key == null ? "[unregistered component]" : key.toString();
    }

    public static class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) { this.codec = codec; return this; }
        /**
         * The stream codec stays null here because this builder cannot set one. Minecraft's
         * builder instead falls back to a stream codec made from the saved codec.
         */
        public DataComponentType<T> build() { return new DataComponentType<>(codec, streamCodec); }
    }
}
