package net.minecraft;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.nio.charset.StandardCharsets;

/** Stand-in for Minecraft's PacketByteBuf: a Netty buffer with var-ints and length-capped strings. */
public class class_2540 extends UnpooledHeapByteBuf {
    public class_2540() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    public class_2540 method_10804(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        int shift = 0;
        byte next;
        do {
            next = readByte();
            value |= (next & 127) << shift;
            shift += 7;
            if (shift > 35) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((next & 128) != 0);
        return value;
    }

    public class_2540 method_10788(String text, int maxLength) {
        // Only the character count is capped here, with an IllegalStateException; Minecraft also
        // caps the UTF-8 byte length and throws an EncoderException.
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        String text = toString(readerIndex(), length, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + length);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }
}
