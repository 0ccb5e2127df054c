// Stand-in for Minecraft 1.20.1: Activity, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.schedule;

public class Activity {
    public static final Activity f_37978_ = new Activity("core");
    public static final Activity f_37979_ = new Activity("idle");
    public static final Activity f_37982_ = new Activity("rest");
    public static final Activity f_37984_ = new Activity("panic");
    public static final Activity f_37985_ = new Activity("raid");
    public static final Activity f_37987_ = new Activity("hide");

    private final String name;

    public Activity(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
