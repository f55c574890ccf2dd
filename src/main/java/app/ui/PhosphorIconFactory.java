/*
 * Builds one icon from an IconSet when invoked, with variant choosing the paths and the form.
 * Variant 0 uses regularPaths and variant 1 uses fillPaths. Variant 2 uses regularPaths with
 * buildIcon's second argument set to true. Any other value builds a 180-degree rotated icon by
 * hand from regularPaths.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class PhosphorIconFactory implements W1.a_2
{
    public final int variant;

    public final IconSet spec;

    @Override
    public final Object invoke()
    {
        IconSet spec = this.spec;
        switch (variant)
        {
            case 0:
            {
                return IconSet.buildIcon("ph-".concat(spec.name), false, spec.regularPaths);
            }
            case 1:
            {
                return IconSet.buildIcon(B.l_2.m("ph-", spec.name, "-fill"), false, spec.fillPaths);
            }
            case 2:
            {
                return IconSet.buildIcon(B.l_2.m("ph-", spec.name, "-rtl"), true, spec.regularPaths);
            }
            default:
            {
                String iconName = B.l_2.m("ph-", spec.name, "-180");
                float size = 24;
                // The builder gets 24 for both size arguments over a 256 by 256 viewport, so the
                // pivot 128, 128 used below is the viewport centre.
                k0.e_2 builder = new k0.e_2(iconName, size, size, 256.0F, 256.0F, false, 224);

                int pathFillType = k0.H_2.a;

                K1.z_2 emptyList = K1.z_2.b;

                // Both this check and the one after the path stop the build with an error once
                // builder.k is set, so a used builder is never reused.
                if (builder.k)
                {
                    s0.a_2.j("ImageVector.Builder is single use, create a new instance to create a new ImageVector");
                    throw null;
                }

                // Group rotated by 180 degrees around the centre of the 256x256 viewport.
                k0.d_2 rotatedGroup = new k0.d_2("", 180.0F, 128.0F, 128.0F, 1.0F, 1.0F, 0.0F, 0.0F, emptyList, 512);
                ArrayList nodes = builder.i;
                nodes.add(rotatedGroup);

                A.A_2 pathBuilder = new A.A_2(11);
                pathBuilder.t(spec.regularPaths);
                ArrayList pathNodes = (ArrayList) pathBuilder.b;
                // A null node list from pathBuilder falls back to the empty list, which adds an
                // empty path rather than failing.
                List pathData = pathNodes != null ? pathNodes : emptyList;

                long fillColor = e0.C_2.b;
                k0.e_2.a(builder, pathData, 0, null, new e0.w0_2(fillColor), 0.0F, null, 0.0F, 0.0F, 0, 0, 0.0F, 16374);

                if (builder.k)
                {
                    s0.a_2.j("ImageVector.Builder is single use, create a new instance to create a new ImageVector");
                    throw null;
                }

                // The rotated group is taken off the top of builder.i. A k0.G_2 copied from its
                // fields is then appended to the j list of the node now on top, all before
                // builder.b() is called.
                k0.d_2 finishedGroup = (k0.d_2) nodes.remove(nodes.size() - 1);
                List parentChildren = ((k0.d_2) nodes.get(nodes.size() - 1)).j;
                parentChildren.add(new k0.G_2(finishedGroup.a, finishedGroup.b, finishedGroup.c, finishedGroup.d, finishedGroup.e,
                        finishedGroup.f, finishedGroup.g, finishedGroup.h, finishedGroup.i, finishedGroup.j));

                return builder.b();
            }
        }
    }

    public PhosphorIconFactory(IconSet iconSet, int variant)
    {
        this.variant = variant;
        spec = iconSet;
    }
}
