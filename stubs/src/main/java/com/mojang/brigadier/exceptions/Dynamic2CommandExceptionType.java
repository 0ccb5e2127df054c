// Stand-in for Mojang's brigadier command library: Dynamic2CommandExceptionType, an error whose message takes two values (plain host behaviour, not the real code).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;
import java.util.function.BiFunction;

public class Dynamic2CommandExceptionType {
    private final BiFunction<Object, Object, String> function;

    public Dynamic2CommandExceptionType(BiFunction<Object, Object, String> function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object a, Object b) {
        return new CommandSyntaxException(function.apply(a, b));
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
