// Stand-in for the game's Camera, not the real one: which entity the view follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public class Camera {
    private Entity entity;
    private boolean initialized;

    public void setup(Entity entity) {
        this.entity = entity;
        this.initialized = entity != null;
    }

    public Entity entity() {
        return entity;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
