package net.sw;

import java.util.Objects;

public final class ArrayUtils {

    public static int indexOf(final Object[] array, final Object value) {
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], value)) {
                return i;
            }
        }
        return -1;
    }
}
