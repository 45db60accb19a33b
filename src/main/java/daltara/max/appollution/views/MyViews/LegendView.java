/*
 * Draws a vertical color legend by building an SVG document as text and rendering it with
 * AndroidSVG. The constructor fixes the density-based values and the entry height (block).
 * onMeasure stores the measured width, which getSVG reads for the viewBox offset and the outer
 * size. getSVG draws a small rounded rect, an arrow and a big rect, then appends the entry group
 * from getLegendColorStringForSVG. colorsArray and valuesArray are read by the same index, so
 * valuesArray needs at least as many items as colorsArray.
 */
package daltara.max.appollution.views.MyViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class LegendView extends View {

    /**
     * Each item is written as an SVG fill; the number of items sets the entry count and the legend
     * height.
     */
    String[] colorsArray;
    String[] valuesArray;
    float legendLineStrokeWidth;
    float arrowLineStrokeWidth;
    /**
     * Height of one legend entry in SVG user units, taken from getStartBlockHeight.
     */
    int block;
    int height;
    /**
     * Set in onMeasure; getSVG uses it for the viewBox offset and the SVG width attribute.
     */
    int width;
    int pixelDensity;
    Context context;
    int textSize = 15;
    String textColor="#B2B5B5";
    String lineColor="#B2B5B5";

    public LegendView(Context context, String[] colorsArray, String[] valuesArray) {
        super(context);
        this.context = context;
        this.colorsArray = colorsArray;
        this.valuesArray = valuesArray;
        // Density is cut to an int, so 2.75 becomes 2, and at least 1, so 0.75 becomes 1 (getSVG
        // divides by it). The per-density tables below match only exactly 2, 3 or 4.
        this.pixelDensity = Math.max(1, (int)getResources().getDisplayMetrics().density);
        legendLineStrokeWidth = pixelDensity * 0.1f;
        arrowLineStrokeWidth = setArrowStrokeWidth();
        // Runs after pixelDensity is set, and goes through an overridable method so a subclass can
        // change the entry height.
        block = getStartBlockHeight();
    }

    /**
     * Total legend height in user units, e.g. 5 colors × block 30 = 150.
     */
    protected float setViewHeight(){
        return block * colorsArray.length;
    }

    protected void onDraw(final Canvas canvas) {
        SVG svg = null;
        try {
            // The SVG is rebuilt and parsed on every draw. On a parse error the canvas is left
            // untouched and the error is logged.
            svg = SVG.getFromString(getSVG());
            // getSVG runs a second time here only to log the document.
            Log.e("SVGD","SVG DETAILS:"+ getSVG());
            svg.renderToCanvas(canvas);
        } catch (SVGParseException e) {
            Log.e("SVGD", "SVG not parsed", e);
        }
    }

    @Override
    protected void onMeasure(int raw_widthMeasureSpec, int raw_heightMeasureSpec) {
        // Stored before super.onMeasure; the next onDraw reads it.
        this.width=MeasureSpec.getSize(raw_widthMeasureSpec);
        this.height=MeasureSpec.getSize(raw_heightMeasureSpec);

        super.onMeasure(raw_widthMeasureSpec, raw_heightMeasureSpec);
    }
    public String getSVG(){
        // Centers the legend: with 5 entries (150), width 600 px and density 3, (150 − 600/3) / 2
        // = −25, so the viewBox starts at y −25.
        int viewBoxY = (int) (setViewHeight() - (int)(width / pixelDensity)) / 2;

        StringBuilder rectG = new StringBuilder();

        // The height attribute is the legend height times density, e.g. 150 × 3 = 450. The replace
        // turns locale decimal commas from %f into dots so the SVG parses.
        String svgStartTag =String.format("<svg viewBox=\"0 %d 100 100\" x=\"0\" y=\"0\" width=\"%d\" height=\"%f\" xmlns=\"http://www.w3.org/2000/svg\">\n",viewBoxY,width,setViewHeight()*pixelDensity).replace(",",".");
        rectG.append(svgStartTag);

        String legendLines = getLegendColorStringForSVG();

        // The 36-unit small rect and the arrow path (y 1 to 17 after translate) are both centered
        // on half the legend height. The big rect begins at x 12, overlapping the small rect.
        rectG.append("\n" +
                "  <!-- small rect-->\n" +
                String.format("  <rect  x=\"0\" y=\"%f\" width=\"20\" height=\"36\" rx=\"5\" fill=\"#fff\" />\n", setViewHeight()/2f - 18f).replace(",",".") +
                "\n" +
                "  <!-- arrow-->\n" +
                String.format("  <g transform=\"translate(4 %f)\" fill=\"#fff\" stroke-width=\"2\">\n" +
                        "    <path d=\"M7 1L1 9L7 17\" stroke=\"#48950b\"/>\n" +
                        "  </g>",setViewHeight()/2f - 9f).replace(",",".") +
                "\n" +
                "  <!-- big rect-->\n" +
                String.format("  <rect x=\"12\" width=\"100\" height=\"%f\" rx=\"15\" fill=\"#fff\" />\n", setViewHeight()).replace(",",".") +
                "\n" +
                "  <!-- legend status -->\n" +
                legendLines +
                "\n" +
                "</svg>");

        return rectG.toString();

    }
    public String getLegendColorStringForSVG(){
        StringBuilder lines = new StringBuilder();
        // Shifts every entry 15 right and 8 down and squeezes it vertically, so a 30-unit block
        // shows as 27.
        lines.append("<g transform=\"translate(15,8) scale(1 0.9)\" >\n");

        for(int i=0;i<colorsArray.length;i++){
            String line;
            String color;
            String textForShow = "";
            // For i = 0 both branches give the same output: label y = block − 10 = 20 with block
            // 30, and the same line.
            if ( i == 0 ) {
                textForShow = String.format("<text x=\"75\" y=\"%d\" fill=\"#B2B5B5\" dominant-baseline=\"middle\" font-size=\"12\" text-anchor=\"end\" >%s</text>\n",((block - 5) - 5), valuesArray[i]);
                // The separator lies on the entry's bottom edge, y = (i+1) × block. The replace
                // fixes the %f stroke width.
                line = String.format("<line x1=\"4\" x2=\"100\" y1=\"%d\" y2=\"%d\" stroke=\"%s\" stroke-width=\"%f\"/>\n", (i + 1) * block, (i + 1) * block,lineColor,legendLineStrokeWidth ).replace(",", ".");
            }else{
                // Label sits 10 units above the entry's bottom edge, e.g. i = 2 gives 80.
                textForShow = String.format("<text x=\"75\" y=\"%d\" fill=\"#B2B5B5\" dominant-baseline=\"middle\" font-size=\"12\" text-anchor=\"end\" >%s</text>\n",(i + 1) * block - 10, valuesArray[i]);
                line = String.format("<line x1=\"4\" x2=\"100\" y1=\"%d\" y2=\"%d\" stroke=\"%s\" stroke-width=\"%f\"/>\n", (i + 1) * block, (i + 1) * block,lineColor,legendLineStrokeWidth ).replace(",", ".");
            }
            // Swatch spans block × i to block × (i+1), e.g. 60 to 90 for i = 2.
            color = String.format("<rect x=\"4\" y=\"%d\" width=\"9\" height=\"%d\" fill=\"%s\"/>\n",block * i, block,colorsArray[i]);
            lines.append("<g>").append("\n").append(textForShow);
            // no separator line under the last entry
            if ( i != colorsArray.length - 1 ) {
                lines.append(line);
            }
            lines.append(color);
            lines.append("</g>").append("\n");
        }

        lines.append("    </g>\n");

        return lines.toString();
    }

    /**
     * Maps density 2, 3 or 4 to 80, 100 or 120; any other density gives 80.
     */
    public int getAnimationFactor(){
            if(pixelDensity == 2){
                return 80;
            }else if(pixelDensity == 3){
                return 100;
            }else if(pixelDensity == 4){
                return 120;
            }else{
                return 80;
            }
    }

    /**
     * Same density lookup as above: 1.2, 1.4 or 1.6, otherwise 1.
     */
    public float setArrowStrokeWidth(){
        if(pixelDensity == 2){
            return 1.2f;
        }else if(pixelDensity == 3){
            return 1.4f;
        }else if(pixelDensity == 4){
            return 1.6f;
        }else{
            return 1f;
        }
    }

    /**
     * Overridable hook whose value becomes block.
     */
    protected int getStartBlockHeight(){
       return 30;
    }
}
