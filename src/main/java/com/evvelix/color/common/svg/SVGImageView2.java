package com.evvelix.color.common.svg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.evvelix.color.common.R;
import com.evvelix.color.common.util.LogUtil;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A PhotoView that renders an SVG document to a Picture and can draw the number
 * of each path on top of it.
 * <p>
 * The following attributes are supported:
 * <ul>
 *     <li><b>app:svg</b> - The SVG document to load, defined as an Android resource id, a URI,
 *     an asset file name or an SVG string.</li>
 *     <li><b>app:css</b> - A string defining CSS style rules to apply to the SVG document</li>
 * </ul>
 */
public class SVGImageView2 extends PhotoView {

    private SVG svg = null;
    private Picture svgPicture;
    private Picture textPicture;
    /**
     * These render options are shared by every render. CSS from setCSS or the css attribute is
     * applied to this same object, so it persists across reloads.
     */
    private RenderOptions renderOptions = new RenderOptions()
            .viewPort(0, 0,  2048, 2048);
    private Paint backgroundPaint;
    private Paint textPaint = new Paint();
    private List<PathItem> pathItems = new ArrayList<>();
    /**
     * Only renderTextInBackground reads this; buildTextPicture records numbers regardless.
     */
    private boolean drawText = false;

    /**
     * Keys of paths whose numbers are left out of the text picture.
     */
    private List<String> drawColorIds = new ArrayList<>();
    private RenderListener renderListener;

    /**
     * Constructor - used when creating a SVGImageView programatically rather than
     * via XML resource.
     */
    public SVGImageView2(Context context) {
        super(context);
    }


    /**
     * Constructor.  Called when creating a SVGImageView via XML inflation.
     */
    public SVGImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs, 0);
    }


    /**
     * Constructor.  Called when creating a SVGImageView via XML inflation, specifying a default style.
     */
    public SVGImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs, defStyle);
    }


    /**
     * Get the underlying Picture object used by this SVGImageView.
     */
    public Picture getSvgPicture()
    {
        return svgPicture;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The draw time is logged on every frame.
        long l = System.currentTimeMillis();

        // Filled over the drawable's current display rect before super.onDraw, so it stays
        // underneath the image and follows zoom and pan.
        if (backgroundPaint != null) {
            RectF displayRect = getDisplayRect();
            if (displayRect != null) {
                canvas.drawRect(displayRect, backgroundPaint);
            }
        }
        super.onDraw(canvas);
        // Numbers show only when zoomed beyond 1.8x. The concat is not restored, so nothing else
        // may draw after this in screen coordinates.
        if (getScale() > 1.8f) {
            // bitmap坐标转换 跟随photoview
            Matrix imageViewMatrix = getImageMatrix();
            if (imageViewMatrix != null) {
                canvas.concat(imageViewMatrix);
            }
            if (textPicture != null) {
                textPicture.draw(canvas);
            }
        }
        long cST = System.currentTimeMillis() - l;
        Log.d("SvgImageView", "SVG 绘制耗时: " + cST + " ms");
    }

    @Override
    public void setImageResource(int resourceId) {
        // Parsing runs on an AsyncTask; the view updates later in onPostExecute.
        new SvgResourceLoader(getContext(), resourceId).execute();
    }

    /**
     * Set the view's image from a SVG document in the application's assets directory.
     */
    public void setImageAsset(String filename)
    {
        if (!loadFromAssets(filename)) {
            Log.e(SVGImageView2.class.getSimpleName(), "File not found: " + filename);
        }
    }

    @Override
    public void setImageURI(Uri uri)
    {
        if (!loadFromUri(uri)) {
            Log.e(SVGImageView2.class.getSimpleName(), "File not found: " + uri);
        }
    }

    public void setCSS(String css)
    {
        // Renders again at once; does nothing visible until an SVG has loaded.
        renderOptions.css(css);
        renderSvg();
    }


    public void setDrawColorIds(List<String> colorIds) {
        // Stored by reference; caller changes show up the next time the text picture is built.
        this.drawColorIds = colorIds;
    }

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
    }


    /**
     * Load SVG from a resource.
     */
    private class SvgResourceLoader extends AsyncTask<Integer, Integer, SVG> {
        private Context context;
        private int resourceId;

        SvgResourceLoader(Context context, int resourceId)
        {
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        protected SVG doInBackground(Integer... params) {
            try {
                return SVG.getFromResource(context, resourceId);
            } catch (SVGParseException e) {
                // A parse error yields null. onPostExecute then clears svg, and renderSvg returns
                // early, so the screen keeps its previous picture.
                Log.e("SVGImageView2", String.format("Error loading resource 0x%x: %s", resourceId, e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(SVG result) {
            SVGImageView2.this.svg = result;
            renderSvg();
        }
    }


    /**
     * Load SVG from an input stream.
     */
    private class SvgStreamLoader extends AsyncTask<InputStream, Integer, SVG> {
        @Override
        protected SVG doInBackground(InputStream... params) {
            try {
                return SVG.getFromInputStream(params[0]);
            } catch (SVGParseException e) {
                Log.e("SVGImageView2", "Parse error loading URI: " + e.getMessage());
                return null;
            } finally {
                try {
                    params[0].close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        @Override
        protected void onPostExecute(SVG result) {
            svg = result;
            renderSvg();
        }
    }

    /**
     * Renders the SVG to a Picture, shows it and rebuilds the text overlay, keeping the
     * current zoom matrix.
     * <p>
     * The renderOptions object defines the bounds to render to, etc.
     */
    private void renderSvg()
    {
        // buildTextPicture walks pathItems, which stay empty, so no numbers are drawn, until
        // enableTextDrawing(paths, true) runs.
        if (svg == null) {
            return;
        }
        long l = System.currentTimeMillis();
        // Per the method comment the zoom matrix is kept: oldS must be taken before
        // setImageDrawable and handed back only after it.
        Matrix oldS = new Matrix();
        getAttacher().getSuppMatrix(oldS);

        svgPicture = svg.renderToPicture(renderOptions);
        // On API 22 and below a hardware canvas cannot draw the PictureDrawable, so a software
        // layer is used.
        if (android.os.Build.VERSION.SDK_INT <= 22) {
            useSoftwareLayer();
        }
        setImageDrawable(new PictureDrawable(svgPicture));

        // Rebuilt on every render, so it reflects drawColorIds as they are at this moment.
        buildTextPicture();
        // reset
        getAttacher().setDisplayMatrix(oldS);
        long cST = System.currentTimeMillis() - l;
        LogUtil.infoTagged("SvgImageView", "SVG 渲染耗时总耗时: " + cST + " ms");
    }


    /**
     * Load an SVG document represented as String data.
     */
    private void setFromString(String svgString)
    {
        try {
            // Unlike the resource, URI and asset loaders, this parse runs on the calling thread.
            svg = SVG.getFromString(svgString);
            renderSvg();

        } catch (SVGParseException e) {
            // The error is only logged; the view keeps what it showed before.
            Log.e("SVGImageView2", "Could not find SVG at: " + svgString);
        }
    }

    // 耗时操作
    @SuppressLint("StaticFieldLeak")
    private void renderTextInBackground() {
        // Rendering and text recording run off the UI thread. The matrix is captured in
        // onPreExecute and applied after the drawable swap in onPostExecute, both on the UI
        // thread. When drawText is false the result is null, which clears textPicture.
        new AsyncTask<Void, Void, Picture>() {

            private Matrix matrix;

            @Override
            protected Picture doInBackground(Void... voids) {

                svgPicture = svg.renderToPicture(renderOptions);

                if (!drawText) return null;

                Picture picture = new Picture();
                RectF bounds = svg.getDocumentViewBox();
                // Sized to the SVG bounds, truncated to int; for example, a width of 2048.7
                // records at 2048.
                Canvas cacheCanvas = picture.beginRecording((int) bounds.width(), (int) bounds.height());
                // A copy, so a render on the UI thread cannot change the text size mid-way.
                Paint paint = new Paint(textPaint);

                for (int i = 0; i < pathItems.size(); i++) {
                    PathItem pathItem = pathItems.get(i);
                    if (!drawColorIds.contains(pathItem.getKey())) {
                        float width = pathItem.getWidth();
                        float height = pathItem.getHeight();
                        float cx = pathItem.getCenterX();
                        float cy = pathItem.getCenterY();
                        float minWH = Math.min(width, height);
                        String text = String.valueOf(pathItems.get(i).getIndex());
                        // Size is 60% of the path's smaller side, capped at 128: a 40x100 path
                        // gets 24, and a 300x500 path gets 128 instead of 180.
                        paint.setTextSize(Math.min(minWH * 0.6f, 128));
                        paint.setTextAlign(Paint.Align.CENTER); // 设置文本居中
                        // 获取画笔度量信息
                        Paint.FontMetrics fm = paint.getFontMetrics();
                        // 使用 y 坐标减去度量偏移量
                        cacheCanvas.drawText(text, cx, (int) (cy - fm.top / 2 - fm.bottom / 2), paint);
                    }
                }

                picture.endRecording();
                return picture;
            }

            @Override
            protected void onPostExecute(Picture picture) {
                super.onPostExecute(picture);
                if (android.os.Build.VERSION.SDK_INT <= 22) {
                    useSoftwareLayer();
                }
                setImageDrawable(new PictureDrawable(svgPicture));
                getAttacher().setDisplayMatrix(matrix);
                textPicture = picture;
                // Called without a null check, so setRenderListener must be called before setSVG.
                renderListener.success();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                matrix = new Matrix();
                getAttacher().getSuppMatrix(matrix);
            }
        }.execute();
    }

    /**
     * Records numbers for every path not in drawColorIds; drawText is not consulted here.
     */
    private void buildTextPicture() {
        textPicture = new Picture();
        RectF bounds = svg.getDocumentViewBox();
        drawTexts(textPicture.beginRecording((int) bounds.width(), (int) bounds.height()));
        textPicture.endRecording();
    }

    private void drawTexts(Canvas cacheCanvas) {
        for (int i = 0; i < pathItems.size(); i++) {
            PathItem pathItem = pathItems.get(i);
            if (!drawColorIds.contains(pathItem.getKey())) {
                float width = pathItem.getWidth();
                float height = pathItem.getHeight();
                float cx = pathItem.getCenterX();
                float cy = pathItem.getCenterY();
                float minWH = Math.min(width, height);
                String text = String.valueOf(pathItems.get(i).getIndex());
                textPaint.setTextSize(Math.min(minWH * 0.6f, 128));
                textPaint.setTextAlign(Paint.Align.CENTER); // 设置文本居中
                // 获取画笔度量信息
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // 使用 y 坐标减去度量偏移量
                cacheCanvas.drawText(text, cx, (int) (cy - fm.top/2 - fm.bottom/2), textPaint);
            }
        }
    }

    private void useSoftwareLayer() {
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SVGImageView2", "Unexpected failure calling setLayerType", e);
        }
    }

    private void readAttributes(AttributeSet attrs, int defStyle)
    {
        // Nothing is loaded in the layout editor preview.
        if (this.isInEditMode())
            return;

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SVGImageView, defStyle, 0);

        try {

            String css = a.getString(R.styleable.SVGImageView_css);
            if (css != null)
                renderOptions.css(css);

            // A resource id wins. Otherwise the string is tried as a URI, then an asset name, then
            // SVG markup, and the first source that opens stops the search.
            int svgResourceId = a.getResourceId(R.styleable.SVGImageView_svg, -1);
            if (svgResourceId != -1) {
                setImageResource(svgResourceId);
            } else {
                String svgSource = a.getString(R.styleable.SVGImageView_svg);
                if (svgSource == null)
                    return; // no "svg" attribute given
                if (loadFromUri(Uri.parse(svgSource)))
                    return;
                // Does contentUri exist as a filename?
                if (loadFromAssets(svgSource))
                    return;
                // Can it be parsed as an SVG string fragment?
                setFromString(svgSource);
            }
        } finally {
            // Recycled in finally so the early returns above still release the array.
            a.recycle();
        }
    }


    /**
     * Given a Uri, try to load it from an input stream.
     * @return True if the data was loaded successfully, false otherwise.
     */
    private boolean loadFromUri(Uri uri)
    {
        // True only means the stream opened; parse errors surface later from the loader.
        try {
            InputStream svgData = getContext().getContentResolver().openInputStream(uri);
            new SvgStreamLoader().execute(svgData);
            return true;
        } catch (FileNotFoundException e) {
        }
        return false;
    }


    /**
     * Fetch a filename from the applications asset directory and pass it off to the SVG parser.
     * @return True if the given filename exited in the assets folder.  False otherwise.
     */
    private boolean loadFromAssets(String filename) {
        try {
            InputStream svgData = getContext().getAssets().open(filename);
            new SvgStreamLoader().execute(svgData);
            return true;
        } catch (IOException e) {
        }
        return false;
    }


    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setSVG(SVG svg) {
        // Null is logged and ignored, and the current picture stays on screen.
        if (svg == null) {
            LogUtil.error("setSVG svg is null");
            return;
        }
        this.svg = svg;

        // 在工作线程绘制text,防止卡顿!
        renderTextInBackground();
    }

    public void enableTextDrawing(List<PathItem> paths, boolean smallBitmap) {
        // Passing false only turns off drawText; the earlier pathItems and paint settings are
        // kept.
        this.drawText = smallBitmap;
        if (smallBitmap) {
            this.pathItems = paths;

            textPaint.setStyle(Paint.Style.FILL); // 设置填充样式
            textPaint.setColor(Color.BLACK); // 设置文本颜色为黑色
            textPaint.setAntiAlias(false); // 关闭抗锯齿
        }
    }


    public interface RenderListener {
        void success();
    }
}
