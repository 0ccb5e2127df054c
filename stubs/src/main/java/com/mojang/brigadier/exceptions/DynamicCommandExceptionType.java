// Stand-in for Mojang's brigadier command library: DynamicCommandExceptionType, an error whose message takes one value (plain host behaviour, not the real code).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;
import java.util.function.Function;

public class DynamicCommandExceptionType {
    private final Function<Object, String> function;

    public DynamicCommandExceptionType(Function<Object, String> function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object arg) {
        return new CommandSyntaxException(function.apply(arg));
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object arg) {
        return new CommandSyntaxException(function.apply(arg), reader.getString(), reader.getCursor());
    }
}
