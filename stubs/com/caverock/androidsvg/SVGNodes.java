package com.caverock.androidsvg;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Public view of the parts of a parsed SVG that the colouring code reads: the root element, its
 * groups with their ids and children, and each path element's id, transform, path definition and
 * fill colour. androidsvg 1.4 keeps these node classes package-private, so this class sits in the
 * library's package and hands each call on to them.
 */
public class SVGNodes {

    private SVGNodes() {
    }

    /** The root element of the document. */
    public static Group root(SVG svg) {
        return new Group(svg.getRootElement());
    }

    static Node wrap(SVG.SvgObject node) {
        if (node instanceof SVG.Path) {
            return new PathElement((SVG.Path) node);
        }
        if (node instanceof SVG.SvgConditionalContainer) {
            return new Group((SVG.SvgConditionalContainer) node);
        }
        // Basic shapes such as rect, circle or polygon come back as a bare Node, so neither their
        // id nor their geometry can be reached through this view.
        return new Node();
    }

    /** Any node of the document. */
    public static class Node {
    }

    /** A container (the root or a group) with its id and children. */
    public static class Group extends Node {
        public final String id;
        private final SVG.SvgConditionalContainer group;

        Group(SVG.SvgConditionalContainer group) {
            this.group = group;
            this.id = group.id;
        }

        public List<Node> getChildren() {
            List<Node> children = new ArrayList<>();
            for (SVG.SvgObject child : group.getChildren()) {
                children.add(wrap(child));
            }
            return children;
        }
    }

    /** A path element: id, transform, path definition and fill colour. */
    public static class PathElement extends Node {
        public final String id;
        public final Matrix transform;
        public final PathDefinition pathDefinition;
        private final SVG.Path path;

        PathElement(SVG.Path path) {
            this.path = path;
            this.id = path.id;
            this.transform = path.transform;
            this.pathDefinition = path.d == null ? null : new PathDefinition(path.d);
        }

        /** The fill colour given on the element, or 0 when it has none. */
        public int getFillColor() {
            // Only the element's own style attribute and presentation attributes are read. A fill
            // set on a parent group or by a stylesheet gives 0 here, though androidsvg's renderer
            // paints such a path with the inherited fill, or black when none is set.
            if (path.style != null && path.style.fill instanceof SVG.Colour) {
                return ((SVG.Colour) path.style.fill).colour;
            }
            if (path.baseStyle != null && path.baseStyle.fill instanceof SVG.Colour) {
                return ((SVG.Colour) path.baseStyle.fill).colour;
            }
            return 0;
        }
    }

    /** A path definition (the d attribute). */
    public static class PathDefinition {
        private final SVG.PathDefinition d;

        PathDefinition(SVG.PathDefinition d) {
            this.d = d;
        }

        /** Replays the segments into the given receiver: SVG.PathDefinition.enumeratePath. */
        public void enumeratePath(PathInterface receiver) {
            d.enumeratePath(receiverOf(receiver));
        }
    }

    /** Hands each segment that androidsvg sends on to the receiver. */
    static SVG.PathInterface receiverOf(final PathInterface receiver) {
        return new SVG.PathInterface() {
            @Override
            public void moveTo(float x, float y) {
                receiver.moveTo(x, y);
            }

            @Override
            public void lineTo(float x, float y) {
                receiver.lineTo(x, y);
            }

            @Override
            public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
                receiver.cubicTo(x1, y1, x2, y2, x3, y3);
            }

            @Override
            public void quadTo(float x1, float y1, float x2, float y2) {
                receiver.quadTo(x1, y1, x2, y2);
            }

            @Override
            public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
                receiver.arcTo(rx, ry, xAxisRotation, largeArcFlag, sweepFlag, x, y);
            }

            @Override
            public void close() {
                receiver.close();
            }
        };
    }

    /** Receiver of path segments: SVG.PathInterface, made public. */
    public interface PathInterface {
        void quadTo(float x1, float y1, float x, float y);

        void moveTo(float x, float y);

        void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3);

        void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y);

        void lineTo(float x, float y);

        void close();
    }
}
