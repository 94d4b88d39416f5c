// Small working replacement for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // Calls the supplier at once and keeps only the string; the library's error keeps the
        // supplier for later and can also carry a partial result.
        return new DataResult<>(null, String.valueOf(message.get()));
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return isError() ? new DataResult<>(null, message) : success(function.apply(value));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        return isError() ? new DataResult<>(null, message) : function.apply(value);
    }

    /** The value; throws IllegalStateException carrying the message on error. */
    public R getOrThrow() {
        if (isError()) {
            throw new IllegalStateException(message);
        }
        return value;
    }

    public Optional<R> result() {
        return isError() ? Optional.empty() : Optional.ofNullable(value);
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(message)) : Optional.empty();
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    @Override
    public String toString() {
        return isError() ? "DataResult.Error[" + message + "]" : "DataResult.Success[" + value + "]";
    }

    public record Error<R>(String message) {
    }
}
