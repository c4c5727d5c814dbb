/*
 * Holds the shared GLSL ES shader sources, cube geometry tables and texture-coordinate arrays used
 * to draw textured quads, plus helpers to compile a shader and report GL errors. Every quad is
 * stored as four xyz corners (12 floats), and VERTEX splits those corners into two triangles,
 * while each uv array gives four pairs in the same corner order. SquareRender compiles vs_Image
 * with fs_Image or fs_Image_EasterEgg through loadShader and feeds these arrays to GL. The arrays
 * built from CUBE_SIZE, TEXTURE_SIZE and TEXTURE_DEPTH are filled once, at class initialization,
 * so assigning those fields later does not reshape them.
 */
package it.ixdevex.muam.cubeimmersive;

import android.opengl.GLES20;
import android.util.Log;

public class RendererHelpClass {
	
	public static int TEXTURE_IMAGES_SIZE=1024;
	
	/**
	 * Moves each vertex by uMVPMatrix, and its partner fs_SolidColor paints every fragment with
	 * the uniform vColor, so a caller must set uMVPMatrix, vColor and the vPosition attribute.
	 */
	public static final String vs_SolidColor =
		    "uniform \tmat4 \t\tuMVPMatrix;" +
		    "attribute \tvec4 \t\tvPosition;" +
		    "void main() {" +
		    "  gl_Position = uMVPMatrix * vPosition;" +
		    "}";

	/**
	 * GLSL ES fragment shaders have no default float precision, so the precision line is needed
	 * before vColor can be declared without a qualifier.
	 */
	public static final String fs_SolidColor =
		    "precision mediump float;" +
		    "uniform vec4 vColor;" +
		    "void main() {" +
		    "  gl_FragColor = vColor;" +
		    "}";
	
	/**
	 * Passes a_texCoord through as the varying v_texCoord, which GL interpolates across each
	 * triangle for the fragment shader; SquareRender looks up these exact names, so renaming them
	 * here breaks its lookups.
	 */
	public static final String vs_Image =
		    "uniform mat4 uMVPMatrix;" +
		    "attribute vec4 vPosition;" +
		    "attribute vec2 a_texCoord;" +
		    "varying vec2 v_texCoord;" +
		    "void main() {" +
		    "  gl_Position = uMVPMatrix * vPosition;" +
		    "  v_texCoord = a_texCoord;" +
		    "}";
	
	/**
	 * Samples s_texture and replaces red and green with one minus their value, keeping blue and
	 * alpha; a texel (0.2, 0.7, 0.5, 1.0) is drawn as (0.8, 0.3, 0.5, 1.0).
	 */
	public static final String fs_Image_EasterEgg  =
            "varying lowp vec2 v_texCoord;" +
            "uniform sampler2D s_texture;" +
            "uniform sampler2D s_mask;" +
            "void main(void) {" +
            "mediump vec4 t = texture2D(s_texture, v_texCoord);" +
            "t.r = 1.0-t.r;" +
            "t.g = 1.0-t.g;"+
            "gl_FragColor = t;" +
            "}";
	
	/**
	 * Outputs the sampled texel unchanged, so the quad shows the bound image as it is.
	 */
	public static final String fs_Image =
            "precision mediump float;" +
		    "varying vec2 v_texCoord;" +
		    "uniform sampler2D s_texture;" +
		    "void main() {" +
		    "gl_FragColor = texture2D( s_texture, v_texCoord );" +
		    "}";
	//Video
	public static final String vs_Video =
		    "uniform mat4 uMVPMatrix;" +
		    "attribute vec4 vPosition;" +
		    "attribute vec2 a_texCoord;" +
		    "varying vec2 v_texCoord;" +
		    "void main() {" +
		    "  gl_Position = uMVPMatrix * vPosition;" +
		    "  v_texCoord = a_texCoord;" +
		    "}";
	
	/**
	 * Takes colour from s_texture and alpha from the red channel of s_mask at the same coordinate,
	 * so a mask texel with red 0.0 gives alpha 0.0 and red 1.0 gives alpha 1.0.
	 */
	public static final String fs_Video  =
            "varying lowp vec2 v_texCoord;" +
            "uniform sampler2D s_texture;" +
            "uniform sampler2D s_mask;" +
            "void main(void) {" +
            "mediump vec4 t = texture2D(s_texture, v_texCoord);" +
            "mediump vec4 am = texture2D(s_mask, v_texCoord);" +
            "gl_FragColor = vec4(t.r, t.g, t.b, am.r);" +
            "}";
	
	/**
	 * Same as fs_Video, except that where the mask red is below 0.1 the alpha becomes 0.5; mask
	 * red 0.05 gives alpha 0.5, while mask red 0.3 gives alpha 0.3, so alpha rises again only at
	 * mask values of 0.5 and above.
	 */
	public static final String fs_Video_Sfondo_visibile =
			"varying lowp vec2 v_texCoord;" +
            "uniform sampler2D s_texture;" +
            "uniform sampler2D s_mask;" +
            "void main(void) {" +
            "mediump vec4 t = texture2D(s_texture, v_texCoord);" +
            "mediump vec4 am = texture2D(s_mask, v_texCoord);" +
            "gl_FragColor = vec4(t.r, t.g, t.b, am.r);" +
            "if(am.r<0.1)gl_FragColor =  vec4(t.r, t.g, t.b, 0.5); " +
            "}";
    //Angolo Unico
	protected static float CUBE_SIZE=20;
	//Texture separate
	protected static float TEXTURE_SIZE=CUBE_SIZE/2;
	/**
	 * COORD_VIDEO_TEXTURE places its quad at z = -15, spanning x and y from -10 to 10
	 * (TEXTURE_SIZE = 20/2), inside the cube whose faces lie at ±20.
	 */
	protected static float TEXTURE_DEPTH=15;
	protected static float MAX_VISIBLE_DEPTH=45;
	/**
	 * Equals the number of face rows in COORD_TEXTURE.
	 */
	public static int TEXTURES=6;
	
	
	/**
	 * One row per cube face, in the order front, back, right, left, top, bottom, and each row is a
	 * square of side 2*CUBE_SIZE = 40 lying 20 from the origin. Corners pair with
	 * STANDARD_TEXTURE_UVS by position: in the front row, (20,20,20) gets uv (0,0), (20,-20,20)
	 * gets (0,1), (-20,-20,20) gets (1,1) and (-20,20,20) gets (1,0).
	 */
	protected static float[][] COORD_TEXTURE =
		   {
			//FRONT 
				{CUBE_SIZE,CUBE_SIZE,CUBE_SIZE,
				 CUBE_SIZE,-CUBE_SIZE,CUBE_SIZE,
				 -CUBE_SIZE,-CUBE_SIZE,CUBE_SIZE,
				 -CUBE_SIZE,CUBE_SIZE,CUBE_SIZE},
			//BACK
				{-CUBE_SIZE,CUBE_SIZE,-CUBE_SIZE,
				 -CUBE_SIZE,-CUBE_SIZE,-CUBE_SIZE,
				 CUBE_SIZE,-CUBE_SIZE,-CUBE_SIZE,
				 CUBE_SIZE,CUBE_SIZE,-CUBE_SIZE},
			//RIGHT
				{CUBE_SIZE,CUBE_SIZE,-CUBE_SIZE,
		    	 CUBE_SIZE,-CUBE_SIZE,-CUBE_SIZE,
		    	 CUBE_SIZE,-CUBE_SIZE,CUBE_SIZE,
		    	 CUBE_SIZE,CUBE_SIZE,CUBE_SIZE},
	       //LEFT
		  {-CUBE_SIZE,CUBE_SIZE,CUBE_SIZE,
		   -CUBE_SIZE,-CUBE_SIZE,CUBE_SIZE,
		   -CUBE_SIZE,-CUBE_SIZE,-CUBE_SIZE,
		   -CUBE_SIZE,CUBE_SIZE,-CUBE_SIZE},
	       //TOP
		 {-CUBE_SIZE,CUBE_SIZE,CUBE_SIZE,
		  -CUBE_SIZE,CUBE_SIZE,-CUBE_SIZE,
		  CUBE_SIZE,CUBE_SIZE,-CUBE_SIZE,
		  CUBE_SIZE,CUBE_SIZE,CUBE_SIZE},
	     //BOTTOM	
		 {CUBE_SIZE,-CUBE_SIZE,CUBE_SIZE,
		  CUBE_SIZE,-CUBE_SIZE,-CUBE_SIZE,
		  -CUBE_SIZE,-CUBE_SIZE,-CUBE_SIZE,
		  -CUBE_SIZE,-CUBE_SIZE,CUBE_SIZE}
		   };

	/**
	 * Twenty-four rows in the same face order, four per face, and each row is a quarter face of
	 * side 20 running from the face centre (coordinate 0) to its edges. The first front row spans
	 * x from -20 to 0 and y from 0 to 20 at z = 20. SquareRender(float[][]) reads rows 0 to 3 of
	 * whatever array it is given, so one face's group of four rows fills one HD SquareRender.
	 */
	protected static float[][] COORD_TEXTURE_HI =
		   {
			//FRONT 
				//left-top
				{0,CUBE_SIZE,CUBE_SIZE,
				0,0,CUBE_SIZE,
				0-CUBE_SIZE,0,CUBE_SIZE,
				0-CUBE_SIZE,CUBE_SIZE,CUBE_SIZE
				
				},
				//right-top
				{CUBE_SIZE,CUBE_SIZE,CUBE_SIZE,
				CUBE_SIZE,0,CUBE_SIZE,
				0,0,CUBE_SIZE,
				0,CUBE_SIZE,CUBE_SIZE
				},
				//lef-bottom
				{CUBE_SIZE,0,CUBE_SIZE,
				CUBE_SIZE,0-CUBE_SIZE,CUBE_SIZE,
				0,0-CUBE_SIZE,CUBE_SIZE,
				0,0,CUBE_SIZE,
				},
				//right-bottom
				{0,0,CUBE_SIZE,
				0,0-CUBE_SIZE,CUBE_SIZE,
				0-CUBE_SIZE,0-CUBE_SIZE,CUBE_SIZE,
				0-CUBE_SIZE,0,CUBE_SIZE,
				},
			//BACK
				{0,CUBE_SIZE,0-CUBE_SIZE,
				0,0,0-CUBE_SIZE,
				CUBE_SIZE,0,0-CUBE_SIZE,
				CUBE_SIZE,CUBE_SIZE,0-CUBE_SIZE,
				},
				{0-CUBE_SIZE,CUBE_SIZE,0-CUBE_SIZE,
				0-CUBE_SIZE,0,0-CUBE_SIZE,
				0,0,0-CUBE_SIZE,
				0,CUBE_SIZE,0-CUBE_SIZE,
				},
				{0-CUBE_SIZE,0,0-CUBE_SIZE,
				0-CUBE_SIZE,0-CUBE_SIZE,0-CUBE_SIZE,
				0,0-CUBE_SIZE,0-CUBE_SIZE,
				0,0,0-CUBE_SIZE,
				},

				{0,0,0-CUBE_SIZE,
				0,0-CUBE_SIZE,0-CUBE_SIZE,
				CUBE_SIZE,0-CUBE_SIZE,0-CUBE_SIZE,
				CUBE_SIZE,0,0-CUBE_SIZE,
				},
			//RIGHT
	      {
		    CUBE_SIZE,CUBE_SIZE,0,
		    CUBE_SIZE,0,0,
		    CUBE_SIZE,0,CUBE_SIZE,
		    CUBE_SIZE,CUBE_SIZE,CUBE_SIZE,
		    
		    },
	      {
		    	  CUBE_SIZE,CUBE_SIZE,0-CUBE_SIZE,
		    	  CUBE_SIZE,0,0-CUBE_SIZE,
		    	  CUBE_SIZE,0,0,
		    	  CUBE_SIZE,CUBE_SIZE,0,
		    	 
		    	 
		    	  },
		   {
			    	  CUBE_SIZE,0,0-CUBE_SIZE,
			    	  CUBE_SIZE,0-CUBE_SIZE,0-CUBE_SIZE,
			    	  CUBE_SIZE,0-CUBE_SIZE,0,
			    	  CUBE_SIZE,0,0,
			    	  },
		  {
			    	  CUBE_SIZE,0,0,
			    	  CUBE_SIZE,0-CUBE_SIZE,0,
			    	  CUBE_SIZE,0-CUBE_SIZE,CUBE_SIZE,
			    	  CUBE_SIZE,0,CUBE_SIZE,
			    	  },

	       //LEFT
		  {-CUBE_SIZE,CUBE_SIZE,0,
		   -CUBE_SIZE,0,0,
		   -CUBE_SIZE,0,0-CUBE_SIZE,
		   -CUBE_SIZE,CUBE_SIZE,0-CUBE_SIZE,
		  
		   },
	      {-CUBE_SIZE,CUBE_SIZE,CUBE_SIZE,
	      -CUBE_SIZE,0,CUBE_SIZE,
	      -CUBE_SIZE,0,0,
	      -CUBE_SIZE,CUBE_SIZE,0,	
		  
		  },
	      {-CUBE_SIZE,0,CUBE_SIZE,
	    		  -CUBE_SIZE,0-CUBE_SIZE,CUBE_SIZE,
	    		  -CUBE_SIZE,0-CUBE_SIZE,0,
	    		  -CUBE_SIZE,0,0,
	    		  
	    		  },
	     {-CUBE_SIZE,0,0,
	    	 -CUBE_SIZE,0-CUBE_SIZE,0,
	    	 -CUBE_SIZE,0-CUBE_SIZE,0-CUBE_SIZE,
	    	 -CUBE_SIZE,0,0-CUBE_SIZE,
	    	
	    	},
	       //TOP
			{0,CUBE_SIZE,CUBE_SIZE,
			0,CUBE_SIZE,0,
			
			CUBE_SIZE,CUBE_SIZE,0,
			
			CUBE_SIZE,CUBE_SIZE,CUBE_SIZE,
			 },
		{-CUBE_SIZE,CUBE_SIZE,CUBE_SIZE,
			 -CUBE_SIZE,CUBE_SIZE,0,
			 
			0,CUBE_SIZE,0,
			
			0,CUBE_SIZE,CUBE_SIZE},
		{-CUBE_SIZE,CUBE_SIZE,0,
			 -CUBE_SIZE,CUBE_SIZE,0-CUBE_SIZE,
			 
			0,CUBE_SIZE,0-CUBE_SIZE,
			
			0,CUBE_SIZE,0},
	     {0,CUBE_SIZE,0,
			0,CUBE_SIZE,0-CUBE_SIZE,
			CUBE_SIZE,CUBE_SIZE,0-CUBE_SIZE,
			CUBE_SIZE,CUBE_SIZE,0},
	     //BOTTOM	
			{0,0-CUBE_SIZE,CUBE_SIZE,
			0,0-CUBE_SIZE,0,
			-CUBE_SIZE,0-CUBE_SIZE,0,
			-CUBE_SIZE,0-CUBE_SIZE,CUBE_SIZE},
			{CUBE_SIZE,0-CUBE_SIZE,CUBE_SIZE,
			CUBE_SIZE,0-CUBE_SIZE,0,
			0,0-CUBE_SIZE,0,
			0,0-CUBE_SIZE,CUBE_SIZE},
		{CUBE_SIZE,0-CUBE_SIZE,0,
			 CUBE_SIZE,0-CUBE_SIZE,0-CUBE_SIZE,
			 
			0,0-CUBE_SIZE,0-CUBE_SIZE,
			
			0,0-CUBE_SIZE,0},
		{0,0-CUBE_SIZE,0,
			 0,0-CUBE_SIZE,0-CUBE_SIZE,
			 -CUBE_SIZE,0-CUBE_SIZE,0-CUBE_SIZE,
			 -CUBE_SIZE,0-CUBE_SIZE,0}
		   };
	
	/**
	 * GLUtils.texImage2D uploads bitmap rows in order, so v = 0 samples the bitmap's first (top)
	 * row; corner 0 therefore shows the image's top-left and corner 2 its bottom-right.
	 */
	protected static float[] STANDARD_TEXTURE_UVS =
		{
	    0.0f, 0.0f,
	    0.0f, 1.0f,
	    1.0f, 1.0f,
	    1.0f, 0.0f
	};
	
	/**
	 * Four corners in the usual order: top-left, bottom-left, bottom-right, top-right of a
	 * 20-by-20 square facing the origin.
	 */
	protected static float[] COORD_VIDEO_TEXTURE =
		{
		-TEXTURE_SIZE,TEXTURE_SIZE,-TEXTURE_DEPTH,
		-TEXTURE_SIZE,-TEXTURE_SIZE,-TEXTURE_DEPTH,
		TEXTURE_SIZE,-TEXTURE_SIZE,-TEXTURE_DEPTH,
		TEXTURE_SIZE,TEXTURE_SIZE,-TEXTURE_DEPTH};
		
	/**
	 * Matches COORD_VIDEO_TEXTURE by corner: (-10,10) gets (0,1), (-10,-10) gets (1,1), (10,-10)
	 * gets (1,0) and (10,10) gets (0,0), which is a different rotation of the image than
	 * STANDARD_TEXTURE_UVS gives.
	 */
	protected static float[] VIDEO_TEXTURE_UVS =
		{
	    0.0f, 1.0f,
	    1.0f, 1.0f,
	    1.0f, 0.0f,
	    0.0f, 0.0f
	};
	
	/**
	 * Triangles 0-1-2 and 0-2-3 share the diagonal from corner 0 to corner 2 and follow the same
	 * turning order, so both halves of a quad face the same way.
	 */
	protected static short VERTEX[] = {0, 1, 2, 0, 2, 3}; // order
	public static int sp_SolidColor, sp_Video;
	
	
	/**
	 * Needs a current GL context on the calling thread, and returns the handle whether or not
	 * compilation succeeded; glCreateShader gives 0 on failure, and the compile status and log can
	 * be read through glGetShaderiv and glGetShaderInfoLog on the returned handle.
	 */
	public static int loadShader(int type, String shaderCode){
	    // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
	    // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
		int p=0;
	    p = GLES20.glCreateShader(type);
	    // add the source code to the shader and compile it
	    GLES20.glShaderSource(p, shaderCode);
	    GLES20.glCompileShader(p);
	    return p;
	}
	/**
	 * Reads the GL error queue and, on the first code other than GL_NO_ERROR, logs it under the
	 * tag "OGL" and throws, so the loop body runs at most once and any further queued errors stay
	 * unread.
	 */
	public static void checkGlError(String glOperation) {
		int error;
	    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	        Log.e("OGL", glOperation + ": glError " + error);
	        throw new RuntimeException(glOperation + ": glError " + error);
	    }
	}
}
