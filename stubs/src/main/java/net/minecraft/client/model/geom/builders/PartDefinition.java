// Stand-in for the game's PartDefinition, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** One unbaked part: cubes, pose and named children (kept in insertion order). */
public final class PartDefinition {
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.cubes(), pose);
        // Reusing a name here drops the old child's own children, unlike the game's class, which
        // carries them over to the new child.
        children.put(name, child);
        return child;
    }

    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> bakedChildren = new LinkedHashMap<>();
        children.forEach((name, child) -> bakedChildren.put(name, child.bake(texWidth, texHeight)));
        List<ModelPart.Cube> bakedCubes = cubes.stream()
                .map(cube -> new ModelPart.Cube(cube.texU(), cube.texV(), cube.x(), cube.y(), cube.z(),
                        cube.width(), cube.height(), cube.depth(), texWidth, texHeight))
                .toList();
        ModelPart part = new ModelPart(bakedCubes, bakedChildren);
        part.setInitialPose(pose);
        return part;
    }
}
