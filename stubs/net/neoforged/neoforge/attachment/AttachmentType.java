// Stand-in for NeoForge's AttachmentType: how to make the default value of one kind of data attached to a holder, and how it is saved/synced.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class AttachmentType<T> {
    private final Function<Object, T> defaultValueFactory;
    private final Codec<T> codec;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueFactory = builder.defaultValueFactory;
        this.codec = builder.codec;
        this.syncCodec = builder.syncCodec;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(holder -> defaultValueSupplier.get());
    }

    /** A fresh default value for {@code holder} (the entity or other object the data is attached to). */
    public T createDefault(Object holder) {
        return defaultValueFactory.apply(holder);
    }

    /** The codec the value is saved with, or null when it is never saved. */
    public Codec<T> codec() {
        return codec;
    }

    /** The stream codec the value is synced to clients with, or null when it is not synced. */
    public StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec() {
        return syncCodec;
    }

    /** Whether a player's value is carried over to the respawned player after death. */
    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    public static class Builder<T> {
        private final Function<Object, T> defaultValueFactory;
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;
        private boolean copyOnDeath;

        private Builder(Function<Object, T> defaultValueFactory) {
            this.defaultValueFactory = defaultValueFactory;
        }

        public Builder<T> serialize(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.syncCodec = streamCodec;
            return this;
        }

        public Builder<T> copyOnDeath() {
            if (codec == null) throw new IllegalStateException("copyOnDeath requires a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
