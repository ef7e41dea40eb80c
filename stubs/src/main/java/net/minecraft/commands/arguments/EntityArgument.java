// Stand-in for Minecraft 1.20.1's EntityArgument (host stub): only player(): one player name
// (no @ selectors), found among the server's online players when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() { }

    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81377_().m_6846_()
                .m_11255_(context.getArgument(name, String.class));
        if (player == null) throw new CommandSyntaxException("No player was found", null, -1);
        return player;
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
