// Stand-in for the Curios API: ICuriosItemHandler, only what the mod calls (plain host behaviour, not the real code).
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public interface ICuriosItemHandler {

    /** The filled slots as a list of item tags with their "Slot"; empties every slot when clear is true. */
    ListTag saveInventory(boolean clear);

    /** The whole inventory as a tag, slots left as they are. */
    Tag writeTag();

    /** Replaces the slots with the ones in a tag from writeTag. */
    void readTag(Tag tag);
}
