// Stand-in for the game's EntityModel, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** A baked part tree posed from a render state; setupAnim starts from the baked pose. */
public abstract class EntityModel<T extends EntityRenderState> {
    protected final ModelPart root;

    protected EntityModel(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }

    public void setupAnim(T state) {
        root.resetPose();
    }
}
