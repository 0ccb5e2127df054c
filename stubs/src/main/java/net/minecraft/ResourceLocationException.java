// Stand-in for Minecraft 1.20.1: ResourceLocationException (a malformed resource location).
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
