// Stand-in for the Spigot API: a world of typed blocks, block inventories, chunks and entities. It has no physics.
// Not the real server.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.ItemStack;

public final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<List<Integer>, Material> types = new HashMap<>();
    private final Map<List<Integer>, StandInInventory> inventories = new HashMap<>();
    private final Map<List<Integer>, String> customNames = new HashMap<>();
    private final List<StandInEntity> entities = new ArrayList<>();
    private final Set<List<Integer>> loadedChunks = new LinkedHashSet<>();
    private final Set<List<Integer>> generatedChunks = new HashSet<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    StandInServer getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    /**
     * The inventory type of a container block, or null for any other block.
     */
    static InventoryType containerType(Material type) {
        // Only these five materials count as containers here; barrels, droppers, furnaces and
        // other shulker box colours get null and no inventory type, unlike on a server, where each
        // of them is a container.
        return switch (type) {
            case DISPENSER -> InventoryType.DISPENSER;
            case CHEST -> InventoryType.CHEST;
            case HOPPER -> InventoryType.HOPPER;
            case SHULKER_BOX, RED_SHULKER_BOX -> InventoryType.SHULKER_BOX;
            default -> null;
        };
    }

    Material getType(StandInBlock block) {
        return types.getOrDefault(key(block), Material.AIR);
    }

    /**
     * A block that changes type loses its inventory and custom name.
     */
    void setType(StandInBlock block, Material type) {
        List<Integer> key = key(block);
        if (types.getOrDefault(key, Material.AIR) != type) {
            inventories.remove(key);
            customNames.remove(key);
        }
        if (type.isAir()) {
            types.remove(key);
        } else {
            types.put(key, type);
        }
    }

    StandInInventory getInventory(StandInBlock block) {
        StandInInventory inventory = inventories.get(key(block));
        if (inventory == null) {
            inventory = new StandInInventory(containerType(block.getType()), null);
            inventories.put(key(block), inventory);
            inventory.setHolder((StandInBlockState.ContainerState) StandInBlockState.of(block));
        }
        return inventory;
    }

    String getCustomName(StandInBlock block) {
        return customNames.get(key(block));
    }

    void setCustomName(StandInBlock block, String name) {
        if (name == null) {
            customNames.remove(key(block));
        } else {
            customNames.put(key(block), name);
        }
    }

    Chunk getChunkAt(int x, int z) {
        return new StandInChunk(this, x, z);
    }

    @Override
    public Chunk[] getLoadedChunks() {
        return loadedChunks.stream().map(k -> getChunkAt(k.get(0), k.get(1))).toArray(Chunk[]::new);
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.contains(List.of(x, z));
    }

    /**
     * Loads a chunk as a server does: a chunk never loaded before is new. The chunk's entities are
     * announced right after it.
     */
    public void loadChunk(int x, int z) {
        List<Integer> key = List.of(x, z);
        if (!loadedChunks.add(key)) {
            return;
        }
        StandInChunk chunk = new StandInChunk(this, x, z);
        server.callEvent(new ChunkLoadEvent(chunk, generatedChunks.add(key)));
        server.callEvent(new EntitiesLoadEvent(chunk, entitiesIn(chunk)));
    }

    /**
     * Unloading here only forgets the chunk: it fires no ChunkUnloadEvent or EntitiesUnloadEvent
     * and returns nothing, unlike a server's unloadChunk, which fires those events and returns
     * whether the chunk was unloaded.
     */
    public void unloadChunk(int x, int z) {
        loadedChunks.remove(List.of(x, z));
    }

    List<Entity> entitiesIn(StandInChunk chunk) {
        return new ArrayList<>(entities.stream()
            .filter(e -> e.getLocation().getBlockX() >> 4 == chunk.x() && e.getLocation().getBlockZ() >> 4 == chunk.z())
            .toList());
    }

    /**
     * Only entities in loaded chunks, as on a server.
     */
    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(Entity::isValid).filter(cls::isInstance).map(cls::cast).toList();
    }

    /**
     * Spawns the item entity and fires ItemSpawnEvent; a cancelled spawn removes it again.
     */
    @Override
    public Item dropItem(Location location, ItemStack item) {
        StandInEntity.ItemImpl drop = new StandInEntity.ItemImpl(this, location, item);
        entities.add(drop);
        ItemSpawnEvent event = new ItemSpawnEvent(drop);
        server.callEvent(event);
        if (event.isCancelled()) {
            drop.remove();
        }
        return drop;
    }

    /**
     * Hangs a frame in the given block space, facing away from the block it is attached to.
     */
    public ItemFrame spawnItemFrame(Block block, BlockFace facing, ItemStack item) {
        return spawnItemFrame(block, facing, item, EntityType.ITEM_FRAME);
    }

    public ItemFrame spawnItemFrame(Block block, BlockFace facing, ItemStack item, EntityType type) {
        StandInEntity.ItemFrameImpl frame = new StandInEntity.ItemFrameImpl(this, block, facing, type);
        frame.setItem(item);
        entities.add(frame);
        return frame;
    }

    void addEntity(StandInEntity entity) {
        entities.add(entity);
    }

    void removeEntity(StandInEntity entity) {
        entities.remove(entity);
    }

    private static List<Integer> key(Block block) {
        return List.of(block.getX(), block.getY(), block.getZ());
    }

    @Override
    public String toString() {
        return "StandInWorld(" + name + ")";
    }
}
