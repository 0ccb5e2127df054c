/*
 * Builds a seeded labyrinth arena in a ServerLevel, in two phases. The constructor plans the whole
 * layout from one java.util.Random seeded with the seed: a depth-first maze over a 16x16 cell grid
 * with extra loops, a reserved 3x3 centre, up to three widened runs, up to two small rooms, and a
 * shuffle that assigns the start, exit and weapon edges. build() then writes that plan block by
 * block at fixed coordinates. The bitmaps east, south, wideWidth and roomCell are shared by both
 * phases, and isBaseAir turns them into an open-or-solid answer for each block. build() runs its
 * steps in a set order (load chunks, clear blocks and old entities, lay the base maze, then runs,
 * doors, rooms, lamps, chest and exit marker), so later steps overwrite earlier ones. Static
 * helpers clear items, leftovers and forced chunks without needing an instance.
 */
package io.github.valtetor.psychovillagers.labyrinth;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.ModEntities;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;
import io.github.valtetor.psychovillagers.server.BloodManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;

/**
 * Geometry of the Labyrinth: the maze, the central room, the small rooms and
 * the four edge rooms. One edge room is the start, one the exit, one holds the
 * weapon chest and the last holds the kidnapped villager (or a corpse).
 * Everything is carved at fixed block coordinates.
 *
 * Layout (per axis): a 65-block square, cells laid every 4 blocks. Corridors
 * are 1 wide; up to three runs are widened (the first to 3 blocks, the others
 * to 2) under a higher ceiling.
 */
public final class LabyrinthMaze {

    // 16 x 16 cells, 4 blocks apart: 65 blocks per axis.
    public static final int CELLS = 16;
    public static final int PITCH = 4;          // world step between consecutive lines
    /**
     * Equals CELLS * PITCH + 1: cell cx sits at block 4*cx+1, so the 16 cells span blocks 1..61,
     * and blocks 0 and 62..64 on each axis stay solid border in the base maze.
     */
    public static final int GRID = 65;
    public static final int FLOOR_Y = 64;
    public static final int BASE_CEIL_Y = 68;   // normal corridor ceiling, headroom y65-67
    public static final int HIGH_CEIL_Y = 71;   // ceiling of widened runs and rooms, headroom y65-70
    /**
     * Cell 8 lies at block 33; the central room covers cells 7..9, which is blocks 29..37 on each
     * axis.
     */
    public static final int MID = CELLS / 2;    // centre cell

    // chunks covering the arena and its edge rooms
    private static final int CHUNK_MIN = -1;    // chunk (-1,-1) covers X,Z in [-16,-1]
    /**
     * Chunks -1..4 on each axis span blocks -16..79, which covers the cleared volume -6..71; that
     * makes 36 chunks in all.
     */
    private static final int CHUNK_MAX = 4;     // chunk (4,4)  covers X,Z in [64,79]

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Side of the arena an edge room sits on. */
    public enum Edge { NORTH, SOUTH, WEST, EAST }

    /**
     * Kept so build() can derive its own lamp stream from it.
     */
    private final long seed;

    // passage bitmaps
    private final boolean[][] east = new boolean[CELLS][CELLS];   // cell(cx,cz) <-> cell(cx+1,cz)
    private final boolean[][] south = new boolean[CELLS][CELLS];  // cell(cx,cz) <-> cell(cx,cz+1)
    /**
     * Set by selectRuns for each cell of a placed run; base doors, small rooms and lamp height all
     * check it.
     */
    private final int[][] wideWidth = new int[CELLS][CELLS];      // 0 / 2 / 3 lanes
    /**
     * Set for the 3x3 centre and for each small room's 2x2 cells; runs, small rooms, base doors
     * and cell lamps avoid these cells.
     */
    private final boolean[][] roomCell = new boolean[CELLS][CELLS];

    /**
     * At most three; the first one added is always 3 wide and the others 2.
     */
    private final List<Run> runs = new ArrayList<>();
    // small rooms inside the labyrinth: 2x2 cells carved in open space
    private final List<SmallRoom> smallRooms = new ArrayList<>();
    /**
     * Holds the single x,y,z point chosen in the constructor, at a block centre one above the
     * floor.
     */
    private final List<double[]> corridorPoints = new ArrayList<>();
    /**
     * Yaw that goes with the point; it stays at 270 when no run was placed.
     */
    private float corridorYaw = 270f;

    // lamps placed lit during the last build, read through litLampPositions()
    private final List<BlockPos> pendingLamps = new ArrayList<>();

    // saved NBT of the kidnapped villager; a copy of it is spawned in the spare
    // edge room and the copy's UUID is kept
    @Nullable
    private CompoundTag kidnappedVillager;
    /**
     * Only spawnKidnapped assigns this, after the copy is added to the level; build does not reset
     * it.
     */
    private UUID kidnappedCopyId = new UUID(0, 0);

    /**
     * Three distinct edges taken from one shuffle; the fourth edge is never stored and becomes the
     * captive's room.
     */
    private final Edge startEdge;
    private final Edge exitEdge;
    private final Edge weaponEdge;
    private final RoomArea startArea;
    private final RoomArea exitArea;
    private final RoomArea weaponArea;

    /**
     * Order matters here. reserveCenter runs before selectRuns so isRunFree keeps runs off the
     * centre, and chooseSmallRooms runs after so it can avoid widened cells. Every draw comes from
     * one Random in a fixed sequence, so equal seeds give equal layouts, edges and corridor point.
     */
    public LabyrinthMaze(long seed) {
        this.seed = seed;
        Random r = new Random(seed);
        generate(r);
        reserveCenter();
        selectRuns(r);
        chooseSmallRooms(r);

        List<Edge> edges = new ArrayList<>(List.of(Edge.values()));
        // Shuffling all four values and taking the first three guarantees the three roles get
        // different edges.
        Collections.shuffle(edges, r);
        startEdge = edges.get(0);
        exitEdge = edges.get(1);
        weaponEdge = edges.get(2);

        startArea = roomArea(startEdge);
        exitArea = roomArea(exitEdge);
        weaponArea = roomArea(weaponEdge);

        // Reads runs, so it has to come after selectRuns.
        chooseCorridorPoint();
    }

    private void reserveCenter() {
        // Marks cells 7..9 on both axes, nine cells, before runs and small rooms are chosen.
        for (int cx = MID - 1; cx <= MID + 1; cx++) {
            for (int cz = MID - 1; cz <= MID + 1; cz++) {
                roomCell[cx][cz] = true;
            }
        }
    }

    /**
     * Carve up to two 2x2 chambers into the maze, on cells not taken by a room
     * or a widened run.
     */
    private void chooseSmallRooms(Random r) {
        List<SmallRoom> placed = smallRooms;
        int target = 2;
        // Gives up after 80 tries, so a crowded layout can end with fewer than two rooms.
        for (int attempt = 0; attempt < 80 && placed.size() < target; attempt++) {
            // Draws 1..13, so the footprint cx..cx+1 stays within cells 1..14 and off the outer
            // ring.
            int cx = 1 + r.nextInt(CELLS - 3);
            int cz = 1 + r.nextInt(CELLS - 3);
            // both cells per axis must lie inside the grid
            if (cx + 1 >= CELLS || cz + 1 >= CELLS) continue;
            // Any footprint cell that is already a room (the centre or an earlier small room) or
            // part of a widened run rejects the spot; merely touching such cells is allowed.
            boolean clear = true;
            for (int dx = 0; dx <= 1 && clear; dx++) {
                for (int dz = 0; dz <= 1; dz++) {
                    int x = cx + dx, z = cz + dz;
                    if (roomCell[x][z] || wideWidth[x][z] > 0) { clear = false; break; }
                }
            }
            if (!clear) continue;
            for (int dx = 0; dx <= 1; dx++) {
                for (int dz = 0; dz <= 1; dz++) roomCell[cx + dx][cz + dz] = true;
            }
            placed.add(new SmallRoom(cx, cz));
        }
    }

    /**
     * Randomized depth-first backtracking from cell (0,0). The cell on top of the stack picks a
     * random unvisited neighbour, opens the wall to it and pushes it; a cell with no unvisited
     * neighbours is popped. Every cell gets visited, so the passages form a spanning tree before
     * the loop pass.
     */
    private void generate(Random r) {
        boolean[][] vis = new boolean[CELLS][CELLS];
        Deque<int[]> stack = new ArrayDeque<>();
        vis[0][0] = true;
        stack.push(new int[]{0, 0});
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!stack.isEmpty()) {
            int[] cur = stack.peek();
            int cx = cur[0], cz = cur[1];
            List<int[]> nbrs = new ArrayList<>();
            for (int[] d : dirs) {
                int nx = cx + d[0], nz = cz + d[1];
                if (nx < 0 || nx >= CELLS || nz < 0 || nz >= CELLS || vis[nx][nz]) continue;
                nbrs.add(new int[]{nx, nz, d[0], d[1]});
            }
            if (nbrs.isEmpty()) {
                stack.pop();
                continue;
            }
            int[] n = nbrs.get(r.nextInt(nbrs.size()));
            int nx = n[0], nz = n[1];
            // Each passage is stored once, on the west or north cell of the pair. Moving west from
            // (5,3) to (4,3) sets east[4][3]; moving north from (5,3) to (5,2) sets south[5][2].
            if (n[2] == 1) {
                east[cx][cz] = true;       // passage between (cx,cz) and (cx+1,cz)
            } else if (n[2] == -1) {
                east[nx][nz] = true;       // (cx,cz) is on the far side: passage at (nx,nz)
            } else if (n[3] == 1) {
                south[cx][cz] = true;      // between (cx,cz) and (cx,cz+1)
            } else {
                south[nx][nz] = true;      // between (nx,nz) and (cx,cz) = (nx,nz+1)
            }
            vis[nx][nz] = true;
            stack.push(new int[]{nx, nz});
        }
        // a few extra passages -> loops, so widenings have room to exist
        for (int cx = 0; cx < CELLS; cx++) {
            for (int cz = 0; cz < CELLS; cz++) {
                if (cx + 1 < CELLS && !east[cx][cz] && r.nextFloat() < 0.14f) east[cx][cz] = true;
                if (cz + 1 < CELLS && !south[cx][cz] && r.nextFloat() < 0.14f) south[cx][cz] = true;
            }
        }
    }

    /**
     * Scans each interior row for chains of consecutive east passages and each interior column for
     * chains of south passages. Any chain of at least three cells becomes a window of three or
     * four cells, and up to three windows are then placed, in shuffled order, under spacing rules.
     */
    private void selectRuns(Random r) {
        List<Run> candidates = new ArrayList<>();
        // Cells 0 and 15 are never part of a run, so the outer ring stays narrow.
        for (int cz = 1; cz <= CELLS - 2; cz++) {
            int cx = 1;
            while (cx <= CELLS - 2) {
                if (!east[cx][cz]) { cx++; continue; }
                int s = cx;
                while (cx <= CELLS - 3 && east[cx][cz]) cx++;
                int e = cx;
                int len = e - s + 1;
                if (len >= 3) {
                    int segLen = Math.min(4, len);
                    // Places the window inside a longer chain. For s=3, e=8: len=6, segLen=4 and
                    // offset 0..2; offset 1 gives cells 4..7, so both ends count as connected.
                    int offset = len > segLen ? r.nextInt(len - segLen + 1) : 0;
                    int segStart = s + offset;
                    int segEnd = segStart + segLen - 1;
                    // The start counts as connected when the window doesn't begin at the run's
                    // first cell, or a passage continues west of it. That end then gets a door or
                    // opening instead of a solid wall. endConnected applies the same rule at the other end.
                    boolean startConnected = segStart != s || (s > 0 && east[s - 1][cz]);
                    boolean endConnected = segEnd != e || (e < CELLS - 1 && east[e][cz]);
                    candidates.add(new Run(true, segStart, segEnd, cz, segLen, startConnected, endConnected));
                }
                // Steps past e, so the next chain starts no earlier than e+1.
                cx++;
            }
        }
        for (int cx = 1; cx <= CELLS - 2; cx++) {
            int cz = 1;
            while (cz <= CELLS - 2) {
                if (!south[cx][cz]) { cz++; continue; }
                int s = cz;
                while (cz <= CELLS - 3 && south[cx][cz]) cz++;
                int e = cz;
                int len = e - s + 1;
                if (len >= 3) {
                    int segLen = Math.min(4, len);
                    int offset = len > segLen ? r.nextInt(len - segLen + 1) : 0;
                    int segStart = s + offset;
                    int segEnd = segStart + segLen - 1;
                    // Same connectedness rule as for rows, using the south passages just above and
                    // below the window.
                    boolean startConnected = segStart != s || (s > 0 && south[cx][s - 1]);
                    boolean endConnected = segEnd != e || (e < CELLS - 1 && south[cx][e]);
                    candidates.add(new Run(false, segStart, segEnd, cx, segLen, startConnected, endConnected));
                }
                cz++;
            }
        }
        // Shuffling makes it random which chain becomes the 3-wide run.
        Collections.shuffle(candidates, r);

        boolean[][] used = new boolean[CELLS][CELLS];
        for (Run run : candidates) {
            if (runs.size() >= 3) break;
            if (run.length() < 3) continue;
            // Skips a window whose end cell is in or next to an already placed run; isRunFree then
            // checks the 3x3 neighbourhood of every window cell.
            if (run.horizontal()
                    ? (used[run.start()][run.fixed()] || used[run.end()][run.fixed()])
                    : (used[run.fixed()][run.start()] || used[run.fixed()][run.end()])) continue;
            if (!isRunFree(run, used)) continue;
            // The first accepted run gets 3 lanes and side 0. Later runs get 2 lanes, with side +1
            // or -1 choosing which neighbouring line the second lane takes.
            int width = runs.isEmpty() ? 3 : 2;
            int side = width == 2 ? (r.nextBoolean() ? 1 : -1) : 0;
            Run placed = run.withWidth(width, side);
            runs.add(placed);
            for (int c = placed.start(); c <= placed.end(); c++) {
                int cx2 = placed.horizontal() ? c : placed.fixed();
                int cz2 = placed.horizontal() ? placed.fixed() : c;
                wideWidth[cx2][cz2] = width;
                // Marking the 3x3 neighbourhood, together with isRunFree rejecting any cell next
                // to a marked one, keeps at least two cells between any two placed runs.
                markUsed(used, cx2, cz2);
            }
        }
    }

    /**
     * True only when no window cell and none of its 8 neighbours is used or a room cell;
     * neighbours outside the grid are ignored.
     */
    private boolean isRunFree(Run run, boolean[][] used) {
        for (int c = run.start(); c <= run.end(); c++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    int cx = run.horizontal() ? c + dx : run.fixed() + dx;
                    int cz = run.horizontal() ? run.fixed() + dz : c + dz;
                    if (cx < 0 || cx >= CELLS || cz < 0 || cz >= CELLS) continue;
                    if (used[cx][cz] || roomCell[cx][cz]) return false;
                }
            }
        }
        return true;
    }

    private static void markUsed(boolean[][] used, int cx, int cz) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int nx = cx + dx, nz = cz + dz;
                if (nx < 0 || nx >= CELLS || nz < 0 || nz >= CELLS) continue;
                used[nx][nz] = true;
            }
        }
    }

    /**
     * Uses the first placed run, which is the 3-wide one. Example: a horizontal run over cells
     * 3..6 at cz=5 gives mid 4 and the point (17.5, 65, 21.5) at yaw 270. Without any runs the
     * point is the centre cell (33.5, 65, 33.5).
     */
    private void chooseCorridorPoint() {
        if (!runs.isEmpty()) {
            Run run = runs.get(0);
            int mid = (run.start() + run.end()) / 2;
            int cx = run.horizontal() ? mid : run.fixed();
            int cz = run.horizontal() ? run.fixed() : mid;
            corridorPoints.add(new double[]{cellX(cx) + 0.5, FLOOR_Y + 1.0, cellZ(cz) + 0.5});
            corridorYaw = run.horizontal() ? 270f : 0f;
            return;
        }
        corridorPoints.add(new double[]{cellX(MID) + 0.5, FLOOR_Y + 1.0, cellZ(MID) + 0.5});
    }

    /**
     * Writes the planned layout into the level. Later steps overwrite blocks from earlier ones, so
     * rooms cut through the base maze and the runs, and the lamps, chest and exit marker come
     * after the rooms. Both the plan and the lamp stream are fixed per seed, so a repeat call
     * rebuilds the same blocks.
     */
    public void build(ServerLevel level) {
        // A second stream derived from the seed and used only by buildLights, so the lamp pattern
        // repeats for a given seed.
        Random r = new Random(seed ^ 0x9E3779B97F4A7C15L);
        // Reset so that litLampPositions reports only this build's lamps.
        pendingLamps.clear();
        // force-load and load every arena chunk before laying/clearing anything
        forceLoad(level);
        loadChunks(level);
        clearVolume(level);
        // purge any blood splatter left on the arena floor
        BloodManager.clearBlood(level);
        // remove corpses and villagers left in the arena by an earlier build
        clearCorpses(level);
        // The base maze goes first; widen and the room builders query isBaseAir so that their
        // walls leave crossing passages open.
        buildBase(level);
        for (Run run : runs) widen(level, run);
        placeBaseDoors(level);
        for (Edge edge : Edge.values()) {
            buildEdgeRoom(level, roomArea(edge), edge);
        }
        buildCentralRoom(level);
        for (SmallRoom room : smallRooms) buildSmallRoom(level, room);
        buildLights(level, r);
        placeWeaponChest(level, weaponArea);
        placeExitGold(level, exitArea);
        // Runs after every block write, so it catches item entities lying in the arena at the end.
        clearItems(level);
        // Runs last, once every block is in place.
        relight(level);
    }

    /** Load every arena chunk before writing to it. */
    private void loadChunks(ServerLevel level) {
        // Same 6x6 chunk square as forceLoad and relight.
        for (int cx = CHUNK_MIN; cx <= CHUNK_MAX; cx++)
            for (int cz = CHUNK_MIN; cz <= CHUNK_MAX; cz++)
                level.m_6325_(cx, cz);
    }

    private void relight(ServerLevel level) {
        // Each of the 36 arena chunks is passed to the light engine with false as the second
        // argument.
        ThreadedLevelLightEngine light = level.m_7726_().m_7827_();
        for (int cx = CHUNK_MIN; cx <= CHUNK_MAX; cx++)
            for (int cz = CHUNK_MIN; cz <= CHUNK_MAX; cz++)
                light.m_9353_(level.m_6325_(cx, cz), false);
    }

    /**
     * Writes the f_50016_ state, which buildBase uses for open space, over x and z -6..71 and y
     * 64..72. That covers the 65-block arena, the edge rooms at -5..-1 and 65..69, and one block
     * above the high ceiling.
     */
    private void clearVolume(ServerLevel level) {
        // covers the arena and the edge rooms outside it, up to just above the high ceiling
        for (int x = -6; x <= GRID + 6; x++) {
            for (int z = -6; z <= GRID + 6; z++) {
                for (int y = FLOOR_Y; y <= HIGH_CEIL_Y + 1; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    private void clearCorpses(ServerLevel level) {
        // The box starts one block below the floor and reaches past the cleared volume on every
        // side, so entities inside the edge rooms are included.
        AABB volume = new AABB(-6, FLOOR_Y - 1, -6, GRID + 7, HIGH_CEIL_Y + 3, GRID + 7);
        for (VillagerCorpseEntity corpse : level.m_45976_(VillagerCorpseEntity.class, volume)) {
            corpse.m_146870_();
        }
        // also any headless villager
        for (HeadlessVillagerEntity headless : level.m_45976_(HeadlessVillagerEntity.class, volume)) {
            headless.m_146870_();
        }
        // and any kidnapped villager or copy still standing from an earlier run
        for (Villager kept : level.m_6443_(Villager.class, volume,
                v -> v.getPersistentData().m_128471_("pv_kidnapped"))) {
            kept.m_146870_();
        }
        for (Villager twin : level.m_6443_(Villager.class, volume, LabyrinthCopy::isCopy)) {
            twin.m_146870_();
        }
    }

    /**
     * Lays the 65x65 base: a floor layer at y64, a three-block body y65..67 that is open where
     * isBaseAir says so and wall elsewhere, and a ceiling layer at y68.
     */
    private void buildBase(ServerLevel level) {
        for (int x = 0; x < GRID; x++) {
            for (int z = 0; z < GRID; z++) {
                level.m_7731_(new BlockPos(x, FLOOR_Y, z), Blocks.f_50705_.m_49966_(), 3);
                BlockState wall = Blocks.f_50004_.m_49966_();
                BlockState air = Blocks.f_50016_.m_49966_();
                boolean openBody = isBaseAir(x, z);
                for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 3; y++) {
                    level.m_7731_(new BlockPos(x, y, z), openBody ? air : wall, 3);
                }
                level.m_7731_(new BlockPos(x, BASE_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
            }
        }
    }

    /**
     * Carves one run at the high ceiling. Lanes get floor, open space y65..70 and a ceiling at
     * y71; the lines beside the outer lanes get walls, and both ends get closures from buildEndX
     * or buildEndZ.
     */
    private void widen(ServerLevel level, Run run) {
        if (run.horizontal()) {
            int z0 = cellZ(run.fixed());
            int x1 = cellX(run.start());
            int x2 = cellX(run.end());
            int zLo;
            int zHi;
            int wallA;
            int wallB;
            // Chooses lanes around the centre line z0. Width 3 takes z0-1..z0+1 with walls at z0-2
            // and z0+2. Width 2 with side +1 takes z0..z0+1 (walls at z0-1 and z0+2); with side -1
            // it takes z0-1..z0 (walls at z0-2 and z0+1).
            if (run.width() == 3) {
                zLo = z0 - 1;
                zHi = z0 + 1;
                wallA = z0 - 2;
                wallB = z0 + 2;
            } else if (run.side() > 0) {
                zLo = z0;
                zHi = z0 + 1;
                wallA = z0 - 1;
                wallB = z0 + 2;
            } else {
                zLo = z0 - 1;
                zHi = z0;
                wallA = z0 - 2;
                wallB = z0 + 1;
            }
            // Spans from the first cell's block to the last cell's; for cells 3..6 that is x
            // 13..25.
            for (int x = x1; x <= x2; x++) {
                for (int z = zLo; z <= zHi; z++) {
                    level.m_7731_(new BlockPos(x, FLOOR_Y, z), Blocks.f_50705_.m_49966_(), 3);
                    for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                        level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                    }
                    level.m_7731_(new BlockPos(x, HIGH_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
                }
                raiseWall(level, x, wallA);
                raiseWall(level, x, wallB);
            }
            // Each closure sits one block outside the first or last cell, on the corridor block
            // between the run and its neighbouring cell.
            buildEndX(level, x1 - 1, zLo, zHi, z0, run.width(), run.startConnected(), Direction.WEST);
            buildEndX(level, x2 + 1, zLo, zHi, z0, run.width(), run.endConnected(), Direction.EAST);
        } else {
            int x0 = cellX(run.fixed());
            int z1 = cellZ(run.start());
            int z2 = cellZ(run.end());
            int xLo;
            int xHi;
            int wallA;
            int wallB;
            if (run.width() == 3) {
                xLo = x0 - 1;
                xHi = x0 + 1;
                wallA = x0 - 2;
                wallB = x0 + 2;
            } else if (run.side() > 0) {
                xLo = x0;
                xHi = x0 + 1;
                wallA = x0 - 1;
                wallB = x0 + 2;
            } else {
                xLo = x0 - 1;
                xHi = x0;
                wallA = x0 - 2;
                wallB = x0 + 1;
            }
            for (int z = z1; z <= z2; z++) {
                for (int x = xLo; x <= xHi; x++) {
                    level.m_7731_(new BlockPos(x, FLOOR_Y, z), Blocks.f_50705_.m_49966_(), 3);
                    for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                        level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                    }
                    level.m_7731_(new BlockPos(x, HIGH_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
                }
                raiseWall(level, wallA, z);
                raiseWall(level, wallB, z);
            }
            buildEndZ(level, z1 - 1, xLo, xHi, x0, run.width(), run.startConnected(), Direction.NORTH);
            buildEndZ(level, z2 + 1, xLo, xHi, x0, run.width(), run.endConnected(), Direction.SOUTH);
        }
    }

    /**
     * Fills a side-wall column up to y70. Where a maze passage crosses the wall line, the column
     * is filled only from the base ceiling y68 upward, so the crossing corridor stays open.
     * Columns outside the 65x65 grid are left alone.
     */
    private void raiseWall(ServerLevel level, int x, int z) {
        if (x < 0 || x >= GRID || z < 0 || z >= GRID) return;
        if (isBaseAir(x, z)) {
            for (int y = BASE_CEIL_Y; y <= HIGH_CEIL_Y - 1; y++) {
                level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
            }
            return;
        }
        for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
            level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
        }
    }

    /**
     * Closes one end of a run on column x. A two-lane run gets a door in each lane when the end is
     * connected, or solid wall otherwise; the hinges are mirrored between the two lanes and
     * between east and west ends. A three-lane run, when connected, gets a 3-high opening only on
     * the centre line, walled above up to y70, and every other lane is solid. Each column is
     * capped at y71.
     */
    private void buildEndX(ServerLevel level, int x, int zLo, int zHi, int line, int width, boolean connected, Direction facing) {
        if (width == 2) {
            for (int z = zLo; z <= zHi; z++) {
                if (connected) {
                    DoorHingeSide hinge = (facing == Direction.EAST
                            ? (z == zLo ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT)
                            : (z == zLo ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT));
                    placeDoorColumn(level, new BlockPos(x, FLOOR_Y + 1, z), facing, hinge);
                } else {
                    for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                        level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
                    }
                }
                level.m_7731_(new BlockPos(x, HIGH_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
            }
            // The lane off the centre line is wall in the base maze, so the two blocks beyond its
            // door are opened at y65..67, giving that door space beside the 1-wide corridor. For a
            // west end at x=12, these are x=11 and 10.
            if (connected) {
                int dir = (facing == Direction.WEST) ? -1 : 1;
                for (int z = zLo; z <= zHi; z++) {
                    if (z == line) continue;
                    for (int step = 1; step <= 2; step++) {
                        for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 3; y++) {
                            level.m_7731_(new BlockPos(x + dir * step, y, z), Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
            return;
        }
        for (int z = zLo; z <= zHi; z++) {
            // Only the centre line lines up with the 1-wide maze corridor it joins, so only that
            // lane is opened.
            if (z == line && connected) {
                for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 3; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
                for (int y = BASE_CEIL_Y; y <= HIGH_CEIL_Y - 1; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
                }
            } else {
                for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
                }
            }
            level.m_7731_(new BlockPos(x, HIGH_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
        }
    }

    /**
     * Same as buildEndX for runs along Z: the end lies on a z row, and the hinges are swapped to
     * suit the NORTH and SOUTH facings.
     */
    private void buildEndZ(ServerLevel level, int z, int xLo, int xHi, int line, int width, boolean connected, Direction facing) {
        if (width == 2) {
            for (int x = xLo; x <= xHi; x++) {
                if (connected) {
                    DoorHingeSide hinge = (facing == Direction.SOUTH
                            ? (x == xLo ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT)
                            : (x == xLo ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT));
                    placeDoorColumn(level, new BlockPos(x, FLOOR_Y + 1, z), facing, hinge);
                } else {
                    for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                        level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
                    }
                }
                level.m_7731_(new BlockPos(x, HIGH_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
            }
            if (connected) {
                int dir = (facing == Direction.NORTH) ? -1 : 1;
                for (int x = xLo; x <= xHi; x++) {
                    if (x == line) continue;
                    for (int step = 1; step <= 2; step++) {
                        for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 3; y++) {
                            level.m_7731_(new BlockPos(x, y, z + dir * step), Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
            return;
        }
        for (int x = xLo; x <= xHi; x++) {
            if (x == line && connected) {
                for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 3; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
                for (int y = BASE_CEIL_Y; y <= HIGH_CEIL_Y - 1; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
                }
            } else {
                for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
                }
            }
            level.m_7731_(new BlockPos(x, HIGH_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
        }
    }

    /**
     * Puts doors into some plain 1-wide corridors, skipping any link that touches a room or
     * widened cell. The choice follows a fixed arithmetic pattern on the cell indices, not the
     * seed: an east link gets a door when 7*cx+5*cz is a multiple of 6 (cell (1,1) gives 12), a
     * south link when 5*cx+7*cz+1 is (cell (1,0) gives 6).
     */
    private void placeBaseDoors(ServerLevel level) {
        for (int cx = 0; cx < CELLS; cx++) {
            for (int cz = 0; cz < CELLS; cz++) {
                if (roomCell[cx][cz] || wideWidth[cx][cz] > 0) continue;
                if (cx + 1 < CELLS && east[cx][cz] && wideWidth[cx + 1][cz] == 0 && !roomCell[cx + 1][cz]) {
                    if ((cx * 7 + cz * 5) % 6 == 0) {
                        // The door sits on the middle of the three corridor blocks, cellX(cx)+2.
                        placeBaseDoor(level, new BlockPos(cellX(cx) + 2, FLOOR_Y + 1, cellZ(cz)), Direction.EAST);
                    }
                }
                if (cz + 1 < CELLS && south[cx][cz] && wideWidth[cx][cz + 1] == 0 && !roomCell[cx][cz + 1]) {
                    if ((cx * 5 + cz * 7 + 1) % 6 == 0) {
                        placeBaseDoor(level, new BlockPos(cellX(cx), FLOOR_Y + 1, cellZ(cz) + 2), Direction.SOUTH);
                    }
                }
            }
        }
    }

    /**
     * Opens y65..66 and fills y67 above them, so the 3-high corridor narrows to a 2-high doorway.
     * It then sets the lower and upper door halves with the given facing and a left hinge.
     */
    private void placeBaseDoor(ServerLevel level, BlockPos pos, Direction facing) {
        for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 2; y++) {
            level.m_7731_(new BlockPos(pos.m_123341_(), y, pos.m_123343_()), Blocks.f_50016_.m_49966_(), 3);
        }
        level.m_7731_(new BlockPos(pos.m_123341_(), FLOOR_Y + 3, pos.m_123343_()), Blocks.f_50004_.m_49966_(), 3);
        level.m_7731_(pos, Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER)
                .m_61124_(DoorBlock.f_52727_, false)
                .m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT), 3);
        level.m_7731_(pos.m_7494_(), Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER)
                .m_61124_(DoorBlock.f_52727_, false)
                .m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT), 3);
    }

    /**
     * Same door as placeBaseDoor, but for high-ceiling runs: the column above the door is filled
     * from y67 to y70 and capped at y71, and the caller chooses the hinge.
     */
    private void placeDoorColumn(ServerLevel level, BlockPos pos, Direction facing, DoorHingeSide hinge) {
        for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 2; y++) {
            level.m_7731_(new BlockPos(pos.m_123341_(), y, pos.m_123343_()), Blocks.f_50016_.m_49966_(), 3);
        }
        for (int y = FLOOR_Y + 3; y <= HIGH_CEIL_Y - 1; y++) {
            level.m_7731_(new BlockPos(pos.m_123341_(), y, pos.m_123343_()), Blocks.f_50004_.m_49966_(), 3);
        }
        level.m_7731_(pos, Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER)
                .m_61124_(DoorBlock.f_52727_, false)
                .m_61124_(DoorBlock.f_52728_, hinge), 3);
        level.m_7731_(pos.m_7494_(), Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER)
                .m_61124_(DoorBlock.f_52727_, false)
                .m_61124_(DoorBlock.f_52728_, hinge), 3);
        level.m_7731_(new BlockPos(pos.m_123341_(), HIGH_CEIL_Y, pos.m_123343_()), Blocks.f_50705_.m_49966_(), 3);
    }

    /**
     * Decides from the passage bitmaps alone whether a block of the base body is open. Blocks
     * where x and z are both 1 mod 4 are cell blocks and always open. The three blocks between two
     * cells in a row or column are open when that passage exists. Everything else, including the
     * outer border, is solid.
     */
    private boolean isBaseAir(int x, int z) {
        if (x <= 0 || x >= GRID - 1 || z <= 0 || z >= GRID - 1) return false;
        if (x % PITCH == 1 && z % PITCH == 1) return true; // junction
        if (z % PITCH == 1) {
            // gap row: horizontal corridor between cells (cx,·) and (cx+1,·)
            int rem = x % PITCH;
            if (rem == 2 || rem == 3 || rem == 0) {
                // Maps a gap block back to the west cell of its pair: x=6, 7 or 8 give cx=1, which
                // is the link between the cells at blocks 5 and 9.
                int cx = (x - 2) / PITCH;
                int cz = (z - 1) / PITCH;
                // Gap blocks past the last cell (x 62..63) fail this range test and fall through,
                // ending solid.
                if (cx >= 0 && cx < CELLS - 1 && cz >= 0 && cz < CELLS) return east[cx][cz];
            }
        }
        if (x % PITCH == 1) {
            // gap column: vertical corridor between cells (·,cz) and (·,cz+1)
            int rem = z % PITCH;
            if (rem == 2 || rem == 3 || rem == 0) {
                int cx = (x - 1) / PITCH;
                int cz = (z - 2) / PITCH;
                if (cx >= 0 && cx < CELLS && cz >= 0 && cz < CELLS - 1) return south[cx][cz];
            }
        }
        return false;
    }

    /**
     * Carves a 5x5 room outside the grid at full height. Its perimeter is walled except for a
     * 2-high gap facing the arena, and buildRoomPassage then joins it to the maze.
     */
    private void buildEdgeRoom(ServerLevel level, RoomArea area, Edge edge) {
        for (int x = area.minX(); x <= area.maxX(); x++) {
            for (int z = area.minZ(); z <= area.maxZ(); z++) {
                level.m_7731_(new BlockPos(x, FLOOR_Y, z), Blocks.f_50705_.m_49966_(), 3);
                for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
                level.m_7731_(new BlockPos(x, HIGH_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
                boolean wallEdge = x == area.minX() || x == area.maxX() || z == area.minZ() || z == area.maxZ();
                if (wallEdge) {
                    if (isInnerOpening(area, edge, x, z)) {
                        for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 2; y++) {
                            level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                        }
                        for (int y = FLOOR_Y + 3; y <= HIGH_CEIL_Y - 1; y++) {
                            level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
                        }
                    } else {
                        for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                            level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
                        }
                    }
                }
            }
        }
        buildRoomPassage(level, area, edge);
        // Flooring the .5 centre picks the middle interior block: the north room's centre (33.5,
        // -2.5) gives (33, -3).
        int cx = (int) Math.floor(area.centerX());
        int cz = (int) Math.floor(area.centerZ());
        // ceiling lamp in the middle; lit only in the start, exit and weapon rooms
        boolean lit = edge == startEdge || edge == exitEdge || edge == weaponEdge;
        placeLamp(level, cx, HIGH_CEIL_Y, cz, lit);
        // the remaining room holds the kidnapped villager, or a corpse when there is none
        if (edge != startEdge && edge != exitEdge && edge != weaponEdge) {
            if (kidnappedVillager == null || kidnappedVillager.m_128456_()) {
                spawnCorpse(level, area);
            } else {
                spawnKidnapped(level, area);
            }
        }
    }

    /** Spawn a live copy of the kidnapped villager at the room's centre, with a
     * fresh UUID; falls back to a corpse when its NBT can't be loaded. */
    private void spawnKidnapped(ServerLevel level, RoomArea area) {
        int cx = (int) Math.floor(area.centerX());
        int cz = (int) Math.floor(area.centerZ());
        Villager copy = EntityType.f_20492_.m_20615_(level);
        // A null result falls back to a corpse, the same as a failed load below.
        if (copy == null) {
            spawnCorpse(level, area);
            return;
        }
        try {
            copy.m_20258_(kidnappedVillager.m_6426_());
        } catch (Exception e) {
            LOGGER.warn("[Labyrinth] could not read the kidnapped villager NBT", e);
            copy.m_146870_();
            spawnCorpse(level, area);
            return;
        }
        // Set after loading, so the loaded tag cannot override it; kidnappedCopyId is written only
        // after the copy is added to the level.
        copy.m_20084_(UUID.randomUUID());                       // live, fresh identity
        // pv_kidnapped is what lets clearCorpses find and discard this copy on the next build.
        copy.getPersistentData().m_128379_("pv_kidnapped", true);
        copy.getPersistentData().m_128379_("pv_kidnapped_released", false);
        copy.m_21153_(copy.m_21233_());
        copy.m_21557_(true);
        copy.m_20331_(true);                                     // can't be harmed
        copy.m_21530_();
        copy.m_7678_(area.centerX(), FLOOR_Y + 1, area.centerZ(),
                level.f_46441_.m_188501_() * 360f, 0f);
        copy.f_21345_.m_25352_(0, new KidnappedFollowGoal(copy));
        level.m_7967_(copy);
        kidnappedCopyId = copy.m_20148_();
        addBlood(level, cx, cz);
    }

    /**
     * Places a corpse lying down at the room centre, with victim name "Unknown" and the value of
     * level.m_46467_() as its data, then adds blood under it.
     */
    private void spawnCorpse(ServerLevel level, RoomArea area) {
        int cx = (int) Math.floor(area.centerX());
        int cz = (int) Math.floor(area.centerZ());
        VillagerCorpseEntity corpse = new VillagerCorpseEntity(ModEntities.VILLAGER_CORPSE.get(), level);
        corpse.m_7678_(area.centerX(), FLOOR_Y + 1, area.centerZ(),
                level.f_46441_.m_188501_() * 360f, 0f);
        corpse.setVictimData("Unknown", level.m_46467_());
        corpse.setCorpseDown(true);
        level.m_7967_(corpse);
        addBlood(level, cx, cz);
    }

    /** A few blood tiles on the floor under/around the captive. */
    private void addBlood(ServerLevel level, int cx, int cz) {
        // Seven floor tiles at y64: the centre, its four neighbours and two diagonal corners.
        int[][] offs = {{0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, 1}};
        for (int[] off : offs) {
            BloodManager.addBloodAt(level, new BlockPos(cx + off[0], FLOOR_Y, cz + off[1]));
        }
    }

    /**
     * Puts a door in the room's door column on the arena border, 2 high, with wall above to y70
     * and a ceiling at y71. North and west doors sit at z=0 or x=0 and open straight onto the cell
     * at block 1. South and east doors sit at 64, with two solid blocks (62..63) between them and
     * the last cell at 61, so those blocks are opened at corridor height under a y68 cap.
     */
    private void buildRoomPassage(ServerLevel level, RoomArea area, Edge edge) {
        BlockPos doorPos = new BlockPos(area.doorX(), FLOOR_Y + 1, area.doorZ());
        level.m_7731_(new BlockPos(doorPos.m_123341_(), FLOOR_Y, doorPos.m_123343_()), Blocks.f_50705_.m_49966_(), 3);
        for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 2; y++) {
            level.m_7731_(new BlockPos(doorPos.m_123341_(), y, doorPos.m_123343_()), Blocks.f_50016_.m_49966_(), 3);
        }
        for (int y = FLOOR_Y + 3; y <= HIGH_CEIL_Y - 1; y++) {
            level.m_7731_(new BlockPos(doorPos.m_123341_(), y, doorPos.m_123343_()), Blocks.f_50004_.m_49966_(), 3);
        }
        level.m_7731_(new BlockPos(doorPos.m_123341_(), HIGH_CEIL_Y, doorPos.m_123343_()), Blocks.f_50705_.m_49966_(), 3);
        level.m_7731_(doorPos, Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, area.facing())
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER)
                .m_61124_(DoorBlock.f_52727_, false)
                .m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT), 3);
        level.m_7731_(doorPos.m_7494_(), Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, area.facing())
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER)
                .m_61124_(DoorBlock.f_52727_, false)
                .m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT), 3);
        if (edge == Edge.SOUTH) {
            for (int z = area.minZ() - 3; z <= area.minZ() - 2; z++) {
                for (int y = FLOOR_Y + 1; y <= BASE_CEIL_Y - 1; y++) {
                    level.m_7731_(new BlockPos(area.doorX(), y, z), Blocks.f_50016_.m_49966_(), 3);
                }
                level.m_7731_(new BlockPos(area.doorX(), BASE_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
            }
        } else if (edge == Edge.EAST) {
            for (int x = area.minX() - 3; x <= area.minX() - 2; x++) {
                for (int y = FLOOR_Y + 1; y <= BASE_CEIL_Y - 1; y++) {
                    level.m_7731_(new BlockPos(x, y, area.doorZ()), Blocks.f_50016_.m_49966_(), 3);
                }
                level.m_7731_(new BlockPos(x, BASE_CEIL_Y, area.doorZ()), Blocks.f_50705_.m_49966_(), 3);
            }
        }
    }

    /**
     * The gap is in the room wall on the arena side, in line with the door. For NORTH that is (33,
     * -1), directly behind the door at (33, 0).
     */
    private static boolean isInnerOpening(RoomArea area, Edge edge, int x, int z) {
        return switch (edge) {
            case NORTH -> z == area.maxZ() && x == area.doorX();
            case SOUTH -> z == area.minZ() && x == area.doorX();
            case WEST -> x == area.maxX() && z == area.doorZ();
            case EAST -> x == area.minX() && z == area.doorZ();
        };
    }

    /**
     * Clears the 9x9 square of cells 7..9 (blocks 29..37) up to the high ceiling, with the floor
     * alternating by x+z parity. It walls the square at 28 and 38 and adds four pillars and five
     * lit lamps.
     */
    private void buildCentralRoom(ServerLevel level) {
        int min = cellX(MID - 1);
        int max = cellX(MID + 1);
        int mid = cellX(MID);
        for (int x = min; x <= max; x++) {
            for (int z = min; z <= max; z++) {
                BlockState floor = ((x + z) & 1) == 0
                        ? Blocks.f_50745_.m_49966_()
                        : Blocks.f_50705_.m_49966_();
                level.m_7731_(new BlockPos(x, FLOOR_Y, z), floor, 3);
                for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
                level.m_7731_(new BlockPos(x, HIGH_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
            }
        }
        // walls around the room; maze passages running into it stay open below the base ceiling
        for (int z = min; z <= max; z++) {
            raiseRoomWall(level, min - 1, z);
            raiseRoomWall(level, max + 1, z);
        }
        for (int x = min; x <= max; x++) {
            raiseRoomWall(level, x, min - 1);
            raiseRoomWall(level, x, max + 1);
        }
        // fill the four outer corners
        for (int x : new int[]{min - 1, max + 1}) {
            for (int z : new int[]{min - 1, max + 1}) {
                for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
                }
            }
        }
        // four pillars, each with a lit lamp in the ceiling above it
        int[][] columns = {
                {min + 2, min + 2}, {min + 2, max - 2},
                {max - 2, min + 2}, {max - 2, max - 2}};
        for (int i = 0; i < columns.length; i++) {
            int px = columns[i][0], pz = columns[i][1];
            BlockState pillar = (i == 0 || i == 3) ? Blocks.f_50004_.m_49966_()
                    : Blocks.f_49999_.m_49966_();
            for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                level.m_7731_(new BlockPos(px, y, pz), pillar, 3);
            }
            placeLamp(level, px, HIGH_CEIL_Y, pz, true);
        }
        placeLamp(level, mid, HIGH_CEIL_Y, mid, true);
    }

    /**
     * Clears the footprint from cellX(cx) to cellX(cx+1), a 5x5 block square that includes the
     * corridor between the cells. For example, cx=2 covers x 9..13, with walls at 8 and 14.
     */
    private void buildSmallRoom(ServerLevel level, SmallRoom room) {
        int minX = cellX(room.cx()), maxX = cellX(room.cx() + 1);
        int minZ = cellZ(room.cz()), maxZ = cellZ(room.cz() + 1);
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                level.m_7731_(new BlockPos(x, FLOOR_Y, z), Blocks.f_50705_.m_49966_(), 3);
                for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                }
                level.m_7731_(new BlockPos(x, HIGH_CEIL_Y, z), Blocks.f_50705_.m_49966_(), 3);
            }
        }
        // one-block-thick walls around the 2x2 footprint
        for (int x = minX - 1; x <= maxX + 1; x++) {
            raiseRoomWall(level, x, minZ - 1);
            raiseRoomWall(level, x, maxZ + 1);
        }
        for (int z = minZ; z <= maxZ; z++) {
            raiseRoomWall(level, minX - 1, z);
            raiseRoomWall(level, maxX + 1, z);
        }
        // one lit lamp in the ceiling centre
        placeLamp(level, (minX + maxX) / 2, HIGH_CEIL_Y, (minZ + maxZ) / 2, true);
    }

    /** Wall column around a room. Where a maze passage runs through, only the
     * part above the base ceiling is filled so the passage stays open. */
    private void raiseRoomWall(ServerLevel level, int x, int z) {
        // Has no grid bounds check; the central room and the small rooms only ever pass columns
        // between 4 and 58.
        if (isBaseAir(x, z)) {
            for (int y = BASE_CEIL_Y; y <= HIGH_CEIL_Y - 1; y++) {
                level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
            }
        } else {
            for (int y = FLOOR_Y + 1; y <= HIGH_CEIL_Y - 1; y++) {
                level.m_7731_(new BlockPos(x, y, z), Blocks.f_50004_.m_49966_(), 3);
            }
        }
    }

    /**
     * Puts a lamp block in the ceiling above every non-room cell, at y71 over widened cells and
     * y68 elsewhere. Cells of the 3-wide run are never marked lit. Every other cell is marked lit
     * with probability 0.5, drawn in cell order from build's Random.
     */
    private void buildLights(ServerLevel level, Random r) {
        for (int cx = 0; cx < CELLS; cx++) {
            for (int cz = 0; cz < CELLS; cz++) {
                if (roomCell[cx][cz]) continue;
                boolean highCeil = wideWidth[cx][cz] > 0;
                boolean light;
                if (wideWidth[cx][cz] == 3) {
                    light = false;   // the 3-wide run stays dark
                } else if (wideWidth[cx][cz] == 2) {
                    light = r.nextFloat() < 0.5f;
                } else {
                    light = r.nextFloat() < 0.5f;
                }
                int ceilingY = highCeil ? HIGH_CEIL_Y : BASE_CEIL_Y;
                placeLamp(level, cellX(cx), ceilingY, cellZ(cz), light);
            }
        }
    }

    /**
     * Always sets the f_50261_ state at the position; the lit flag only decides whether the
     * position is recorded for litLampPositions.
     */
    private void placeLamp(ServerLevel level, int x, int y, int z, boolean lit) {
        level.m_7731_(new BlockPos(x, y, z), Blocks.f_50261_.m_49966_(), 3);
        if (lit) {
            pendingLamps.add(new BlockPos(x, y, z));
        }
    }

    /** Positions of the lamps that were placed lit during the last build. */
    public List<BlockPos> litLampPositions() {
        // List.copyOf returns an unmodifiable snapshot, so a later build clearing pendingLamps
        // does not change a list already handed out.
        return List.copyOf(pendingLamps);
    }

    /**
     * Sets a chest on the room's middle block and, when a ChestBlockEntity is found there, fills
     * slots 0..2 with one f_42383_ stack and two f_42589_ stacks carrying the f_43581_ potion.
     */
    private void placeWeaponChest(ServerLevel level, RoomArea area) {
        int x = (int) Math.floor(area.centerX());
        int z = (int) Math.floor(area.centerZ());
        BlockPos pos = new BlockPos(x, FLOOR_Y + 1, z);
        level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
        if (level.m_7702_(pos) instanceof ChestBlockEntity chest) {
            chest.m_6836_(0, new ItemStack(Items.f_42383_));
            chest.m_6836_(1, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43581_));
            chest.m_6836_(2, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43581_));
        }
    }

    /**
     * Replaces the floor block under the exit room's middle with the f_50074_ state.
     */
    private void placeExitGold(ServerLevel level, RoomArea area) {
        int x = (int) Math.floor(area.centerX());
        int z = (int) Math.floor(area.centerZ());
        level.m_7731_(new BlockPos(x, FLOOR_Y, z), Blocks.f_50074_.m_49966_(), 3);
    }

    private void clearItems(ServerLevel level) {
        AABB volume = new AABB(-6, FLOOR_Y - 1, -6, GRID + 7, HIGH_CEIL_Y + 3, GRID + 7);
        for (ItemEntity item : level.m_45976_(ItemEntity.class, volume)) {
            item.m_146870_();
        }
    }

    /** Sweep dropped item entities out of the arena. */
    public static void clearDroppedItems(ServerLevel level) {
        // Same box as clearCorpses and clearItems, but usable without a maze instance.
        AABB volume = new AABB(-6, FLOOR_Y - 1, -6, GRID + 7, HIGH_CEIL_Y + 3, GRID + 7);
        for (ItemEntity item : level.m_45976_(ItemEntity.class, volume)) item.m_146870_();
    }

    /**
     * Discard every non-player entity in the level and clear the blood
     * splatter. Players are kept.
     */
    public static void clearLeftovers(ServerLevel level) {
        // Gathers the entities into a list first and discards them afterwards, so the level's
        // entity collection is not changed while it is being walked.
        List<Entity> doomed = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            doomed.add(e);
        }
        for (Entity e : doomed) {
            // Covers the whole level, not just the arena box.
            if (!(e instanceof Player)) e.m_146870_();
        }
        BloodManager.clearBlood(level);
    }

    /** Force-load every arena chunk; unforceChunks releases them. */
    private void forceLoad(ServerLevel level) {
        for (int cx = CHUNK_MIN; cx <= CHUNK_MAX; cx++)
            for (int cz = CHUNK_MIN; cz <= CHUNK_MAX; cz++)
                level.m_8602_(cx, cz, true);
    }

    /**
     * Releases the 36 chunks that forceLoad marked; build itself never calls it.
     */
    public static void unforceChunks(ServerLevel level) {
        for (int cx = CHUNK_MIN; cx <= CHUNK_MAX; cx++)
            for (int cz = CHUNK_MIN; cz <= CHUNK_MAX; cz++)
                level.m_8602_(cx, cz, false);
    }

    public double startX() { return startArea.centerX(); }
    public double startY() { return FLOOR_Y + 1.0; }
    public double startZ() { return startArea.centerZ(); }
    /**
     * Turns the player toward the arena: the north room looks toward +Z at yaw 0, the south room
     * toward -Z at 180, the west room toward +X at 270 and the east room toward -X at 90.
     */
    public float startYaw() {
        return switch (startEdge) {
            case NORTH -> 0f;
            case SOUTH -> 180f;
            case WEST -> 270f;
            case EAST -> 90f;
        };
    }

    /**
     * Targets the cell just past the start room's door; for NORTH that is cell (8,0), at (33.5,
     * 1.5) together with startInsideZ.
     */
    public double startInsideX() {
        return switch (startEdge) {
            case NORTH, SOUTH -> cellX(MID) + 0.5;
            case WEST -> cellX(0) + 0.5;
            case EAST -> cellX(CELLS - 1) + 0.5;
        };
    }

    public double startInsideY() { return FLOOR_Y + 1.0; }

    public double startInsideZ() {
        return switch (startEdge) {
            case NORTH -> cellZ(0) + 0.5;
            case SOUTH -> cellZ(CELLS - 1) + 0.5;
            case WEST, EAST -> cellZ(MID) + 0.5;
        };
    }

    // exit bounds = the exit room's interior
    public double exitMinX() { return exitArea.innerMinX(); }
    /**
     * The +1 turns the last interior block into an exclusive bound: the north room's interior x
     * 32..34 becomes 32 to 35.
     */
    public double exitMaxX() { return exitArea.innerMaxX() + 1; }
    public double exitMinZ() { return exitArea.innerMinZ(); }
    public double exitMaxZ() { return exitArea.innerMaxZ() + 1; }
    /**
     * Returns the field itself, which holds the one point from chooseCorridorPoint.
     */
    public List<double[]> narrowCorridorPoints() { return corridorPoints; }

    /** Hand over the kidnapped villager's saved NBT; the copy spawned by
     * build() is loaded from it. */
    public void setKidnappedVillager(@Nullable CompoundTag kidnappedVillager) {
        // Read by buildEdgeRoom, so it has to be set before build; a null tag, or one for which
        // m_128456_ returns true, gives a corpse instead.
        this.kidnappedVillager = kidnappedVillager;
    }

    /** UUID of the spawned copy of the kidnapped villager. */
    public UUID kidnappedCopyId() {
        return kidnappedCopyId;
    }

    public float narrowCorridorYaw() { return corridorYaw; }

    /**
     * Picks among cell blocks with cx+cz >= 16, the 120 cells on the half of the grid away from
     * cell (0,0), one block above the floor. Room and run cells are not excluded.
     */
    public BlockPos randomSpawnCell(RandomSource r) {
        List<BlockPos> cells = new ArrayList<>();
        for (int cx = 0; cx < CELLS; cx++) {
            for (int cz = 0; cz < CELLS; cz++) {
                if (cx + cz >= CELLS) cells.add(new BlockPos(cellX(cx), FLOOR_Y + 1, cellZ(cz)));
            }
        }
        if (cells.isEmpty()) return new BlockPos(cellX(MID), FLOOR_Y + 1, cellZ(MID));
        return cells.get(r.m_188503_(cells.size()));
    }

    /**
     * Cell 0 maps to block 1 and cell 15 to block 61.
     */
    private static int cellX(int cx) { return cx * PITCH + 1; }
    private static int cellZ(int cz) { return cz * PITCH + 1; }

    /**
     * Each room is a 5x5 square centred on block 33 along its border, outside the grid: north at z
     * -5..-1, south at z 65..69, west at x -5..-1 and east at x 65..69. The record also carries
     * the door block on the arena border, a door facing that points into the arena, the 3x3
     * interior and the interior's centre point.
     */
    private static RoomArea roomArea(Edge edge) {
        int mid = cellX(MID);
        return switch (edge) {
            case NORTH -> new RoomArea(mid - 2, mid + 2, -5, -1, mid, 0, Direction.SOUTH,
                    mid - 1, mid + 1, -4, -2, mid + 0.5, -2.5);
            case SOUTH -> new RoomArea(mid - 2, mid + 2, GRID, GRID + 4, mid, GRID - 1,
                    Direction.NORTH, mid - 1, mid + 1, GRID + 1, GRID + 3,
                    mid + 0.5, GRID + 2.5);
            case WEST -> new RoomArea(-5, -1, mid - 2, mid + 2, 0, mid, Direction.EAST,
                    -4, -2, mid - 1, mid + 1, -2.5, mid + 0.5);
            case EAST -> new RoomArea(GRID, GRID + 4, mid - 2, mid + 2, GRID - 1, mid,
                    Direction.WEST, GRID + 1, GRID + 3, mid - 1, mid + 1,
                    GRID + 2.5, mid + 0.5);
        };
    }

    private record SmallRoom(int cx, int cz) {}

    /**
     * start and end are cell indices along the run's axis, and fixed is its row when horizontal or
     * its column otherwise. width and side stay 0 until withWidth sets them on placement.
     */
    private record Run(boolean horizontal, int start, int end, int fixed, int length,
            boolean startConnected, boolean endConnected, int width, int side) {
        Run(boolean horizontal, int start, int end, int fixed, int length,
                boolean startConnected, boolean endConnected) {
            this(horizontal, start, end, fixed, length, startConnected, endConnected, 0, 0);
        }
        Run withWidth(int w, int s) {
            return new Run(horizontal, start, end, fixed, length, startConnected,
                    endConnected, w, s);
        }
    }

    private record RoomArea(int minX, int maxX, int minZ, int maxZ, int doorX, int doorZ,
            Direction facing, int innerMinX, int innerMaxX, int innerMinZ, int innerMaxZ,
            double centerX, double centerZ) {
    }
}
