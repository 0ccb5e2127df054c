// Stand-in for the purification_night mod: it only picks psycho_villagers' purge mode from a host setting and applies that mod's purge preset.
package purification_night;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Started by the host's loader when the mod id is loaded ({@code -Dmods=purification_night}). Sets
 * {@code PurgeConfig.mode} from the system property {@code purge.mode} (NORMAL, HARD or RANDOM; unset keeps
 * the mod's default) and calls {@code CommonConfig.applyPurgeModeRuntime()}, the preset nothing in the mod calls.
 */
public final class PurificationNight {
    public static final String MOD_ID = "purification_night";
    private static final String PACKAGE = "io.github.valtetor.psychovillagers.";

    private PurificationNight() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void load() {
        try {
            Field mode = Class.forName(PACKAGE + "PurgeConfig").getField("mode");
            String name = System.getProperty("purge.mode");
            if (name != null) {
                try {
                    mode.set(null, Enum.valueOf((Class) mode.getType(), name.trim().toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException e) {
                    System.out.println("[" + MOD_ID + "] unknown purge mode " + name + ", kept " + mode.get(null));
                }
            }
            Class.forName(PACKAGE + "CommonConfig").getMethod("applyPurgeModeRuntime").invoke(null);
            System.out.println("[" + MOD_ID + "] purge mode " + mode.get(null) + ", purge preset applied");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The purification_night stand-in cannot reach psycho_villagers", e);
        }
    }
}
