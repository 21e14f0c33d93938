package com.caverock.androidsvg;

/**
 * Options for rendering an SVG image.
 *
 * Uses a builder pattern (where each setter returns this object to allow method chaining) for specifying optional arguments like a clipping rectangle.
 *
 */
public class g_2
{
   CSSParser.Ruleset   a = null;
   PreserveAspectRatio            b_3 = null;
   String           c = null;
   SVG.Box        d = null;
   String e;
   SVG.Box     f = null;

   public g_2()
   {
      e = null;
   }

   public g_2 a(String sheet){
      this.a = new CSSParser(CSSParser.Source.RenderOptions).parse(sheet);
      return this;
   }

   /**
    * A sheet counts only when it has been set and a.ruleCount() is positive.
    */
   public boolean b(){
      return a != null && a.ruleCount() > 0;
   }

   public boolean c()
   {
      return b_3 != null;
   }

   public boolean d(){
      return c != null;
   }

   public boolean e()
   {
      return e != null;
   }

   public boolean f()
   {
      return d != null;
   }

   public boolean g(){return f != null;}

   /**
    * Each call replaces the previous box. Values are stored as given, without validation.
    */
   public g_2 h(float minX, float minY, float width, float height){
      this.f = new SVG.Box(minX,minY,width,height);
      return this;
   }

   /**
    * Copy constructor. A null source leaves every field at its default null.
    */
   public g_2(g_2 source)
   {
      if (source == null)
         return;
      this.a = source.a;
      this.b_3 = source.b_3;
      this.d = source.d;
      this.e = source.e;
      this.f = source.f;
   }

}
