package com.caverock.androidsvg;

import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge, not library code: stands in for the obfuscated androidsvg internal "h" (the SVG document
 * and its node classes) that the colouring code calls. Each member hands on to the real androidsvg
 * 1.4 classes, whose package-private parts are reachable from this package.
 */
public class h {

    private final SVG svg;

    private h(SVG svg) {
        this.svg = svg;
    }

    /** Parses SVG text: SVG.getFromString. */
    public static h l(String svgString) throws SVGParseException {
        return new h(SVG.getFromString(svgString));
    }

    /** The document viewBox: SVG.getDocumentViewBox. */
    public RectF e() {
        return svg.getDocumentViewBox();
    }

    /** The root element. */
    public m m() {
        return new m(svg.getRootElement());
    }

    /** Renders the whole document: SVG.renderToPicture. */
    public Picture o() {
        return svg.renderToPicture();
    }

    static n0 wrap(SVG.SvgObject node) {
        if (node instanceof SVG.Path) {
            return new v((SVG.Path) node);
        }
        if (node instanceof SVG.SvgConditionalContainer) {
            return new m((SVG.SvgConditionalContainer) node);
        }
        return new n0();
    }

    /** Any node of the document. */
    public static class n0 {
    }

    /** A container (the root or a group) with its id and children. */
    public static class m extends n0 {
        public final String c;
        private final SVG.SvgConditionalContainer group;

        m(SVG.SvgConditionalContainer group) {
            this.group = group;
            this.c = group.id;
        }

        public List<n0> a() {
            List<n0> children = new ArrayList<>();
            for (SVG.SvgObject child : group.getChildren()) {
                children.add(wrap(child));
            }
            return children;
        }
    }

    /** A path element: id, transform, path definition and fill colour. */
    public static class v extends n0 {
        public final String c;
        public final Matrix n;
        public final w o;
        private final SVG.Path path;

        v(SVG.Path path) {
            this.path = path;
            this.c = path.id;
            this.n = path.transform;
            this.o = path.d == null ? null : new w(path.d);
        }

        /** The fill colour given on the element, or 0 when it has none. */
        public int o() {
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
    public static class w {
        private final SVG.PathDefinition d;

        w(SVG.PathDefinition d) {
            this.d = d;
        }

        /** Replays the segments into the given receiver: PathDefinition.enumeratePath. */
        public void h(x receiver) {
            d.enumeratePath(receiverOf(receiver));
        }
    }

    /** Hands each segment that androidsvg sends on to the receiver. */
    static SVG.PathInterface receiverOf(final x receiver) {
        return new SVG.PathInterface() {
            @Override
            public void moveTo(float x, float y) {
                receiver.b(x, y);
            }

            @Override
            public void lineTo(float x, float y) {
                receiver.e(x, y);
            }

            @Override
            public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
                receiver.c(x1, y1, x2, y2, x3, y3);
            }

            @Override
            public void quadTo(float x1, float y1, float x2, float y2) {
                receiver.a(x1, y1, x2, y2);
            }

            @Override
            public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
                receiver.d(rx, ry, xAxisRotation, largeArcFlag, sweepFlag, x, y);
            }

            @Override
            public void close() {
                receiver.close();
            }
        };
    }

    /** Receiver of path segments: SVG.PathInterface under the names the callers use. */
    public interface x {
        void a(float x1, float y1, float x, float y);

        void b(float x, float y);

        void c(float x1, float y1, float x2, float y2, float x3, float y3);

        void d(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y);

        void e(float x, float y);

        void close();
    }
}
