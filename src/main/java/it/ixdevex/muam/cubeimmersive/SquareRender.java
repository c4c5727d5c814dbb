/*
 * Draws one textured square with OpenGL ES 2.0, either as a single quad with one texture or, in HD
 * mode, as four quarter quads each with its own texture. Every constructor first compiles and
 * links a program from vs_Image and either fs_Image or fs_Image_EasterEgg, so objects must be
 * built on the GL thread. The array constructors copy the corners into direct native-order
 * buffers, setTexture decodes bitmap files and uploads them as GL textures, and Render draws with
 * a caller's MVP matrix, choosing RenderHi or RenderLow by the HD flag. setTexture must run before
 * Render because uvBuffer and idTex are first created there.
 */
package it.ixdevex.muam.cubeimmersive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import it.ixdevex.muam.activity.ProjectActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.apache.commons.io.FilenameUtils;

public class SquareRender {
	
	private static final String TAG = "SquareRender";
	//Ogni faccia è compossta da un array di vertici, un buffer contenente quest'ultimi.
	// l'indice di ordinamento per dividere il quadrato in 2 triangoli e un buffer
	public float vertices[];
	/**
	 * A cloned copy of STANDARD_TEXTURE_UVS, shared by the single quad and by all four HD
	 * quarters.
	 */
	public float textureCoords[];
	/**
	 * In HD mode, four rows of 12 floats, one per quarter; this array is kept by reference rather
	 * than cloned.
	 */
	public float vertices24[][];
	public short indices[];
	public FloatBuffer vertexBuffer;
	/**
	 * One direct buffer per HD quarter, and index i matches texture idTex[i] and texture unit i.
	 */
	public FloatBuffer vertexBuffer24[];
	public FloatBuffer uvBuffer;
	public ShortBuffer drawListBuffer;
	private String texturePath=null;
	/**
	 * Holds one texture name in low mode and four in HD mode; the names are generated on the first
	 * setTexture call and reused afterwards, so later calls re-upload into the same textures.
	 */
	private int idTex[]=null;
	private int sp_Image;
	//ricordarsi a false
	private boolean HD=false;
	/**
	 * The last decoded bitmap is kept after upload, and setTexture(String) recycles it before
	 * decoding a new one.
	 */
	private Bitmap bitmap;
	/**
	 * The texture unit used in low mode, both at upload and as the s_texture sampler value; offset
	 * 2 binds to GL_TEXTURE2 and sets s_texture to 2.
	 */
	private int offset;
	
	/**
	 * Leaves sp_Image as the current program, and the vertex and fragment shaders are compiled
	 * fresh for every instance.
	 */
	public SquareRender() {
		// Loading Shader, compilazione, link e selezione shader Program
		int vs=RendererHelpClass.loadShader(GLES20.GL_VERTEX_SHADER, RendererHelpClass.vs_Image);
		int fs;
		// ProjectActivity.easterEgg is read only here, so changing it affects only the objects
		// built after the change.
		if(ProjectActivity.easterEgg){
			fs=RendererHelpClass.loadShader(GLES20.GL_FRAGMENT_SHADER, RendererHelpClass.fs_Image_EasterEgg);
		}else{
			fs=RendererHelpClass.loadShader(GLES20.GL_FRAGMENT_SHADER, RendererHelpClass.fs_Image);
		}
		sp_Image=GLES20.glCreateProgram();
		GLES20.glAttachShader(sp_Image, vs);
		GLES20.glAttachShader(sp_Image, fs);
		GLES20.glLinkProgram(sp_Image);
		GLES20.glUseProgram(sp_Image);
				
	}
	/**
	 * vertex must hold four xyz corners (12 floats) in the order that VERTEX and
	 * STANDARD_TEXTURE_UVS expect, such as one row of COORD_TEXTURE.
	 */
	public SquareRender(float[]vertex, int o) {
		this();
		textureCoords=RendererHelpClass.STANDARD_TEXTURE_UVS.clone();
		vertices=vertex.clone();
		offset=o;
		setupVertex();
	}
	/**
	 * HD mode needs at least four rows: fewer rows throw ArrayIndexOutOfBoundsException in
	 * setupVertex24, and a row longer than row 0 overflows its buffer with
	 * BufferOverflowException.
	 */
	public SquareRender(float[][]vertex) {
		this();
		textureCoords=RendererHelpClass.STANDARD_TEXTURE_UVS.clone();
		vertices24=vertex;
		vertices=null;
		HD=true;
		setupVertex24();
		}
	
	
	public void setupVertex24() {
		indices=RendererHelpClass.VERTEX;
		vertexBuffer24=new FloatBuffer[4];
		for(int i=0;i<4;i++) {
			// Sized from row 0: 12 floats times 4 bytes gives 48 bytes per quarter.
			ByteBuffer bb=ByteBuffer.allocateDirect(vertices24[0].length*4);
			// GL reads the buffer's raw memory, so the floats must be stored in the device's
			// native byte order.
			bb.order(ByteOrder.nativeOrder());
			vertexBuffer24[i]=bb.asFloatBuffer();
			vertexBuffer24[i].put(vertices24[i]);
			// put advances the position, and glVertexAttribPointer reads from the current
			// position, so without this rewind GL would start reading after the data.
			vertexBuffer24[i].position(0);
		}
		// Six shorts at 2 bytes each gives a 12-byte index buffer.
		ByteBuffer dlb=ByteBuffer.allocateDirect(indices.length*2);
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer=dlb.asShortBuffer();
		drawListBuffer=dlb.asShortBuffer();
		drawListBuffer.put(indices);
		drawListBuffer.position(0);
	}
	public void setupVertex() {
		indices=RendererHelpClass.VERTEX;
		// Inizializzo Vertex Buffer (vertexBuffer)
		ByteBuffer bb=ByteBuffer.allocateDirect(vertices.length*4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer=bb.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		ByteBuffer dlb=ByteBuffer.allocateDirect(indices.length*2);
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer=dlb.asShortBuffer();
		drawListBuffer.put(indices);
		drawListBuffer.position(0);
	}
	/**
	 * Overwrites the existing low-mode buffer in place: more floats than the first array throw
	 * BufferOverflowException, fewer leave the old trailing values, and in HD mode vertexBuffer is
	 * null.
	 */
	public void setVertices(float[] vertex){
		vertices=vertex.clone();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}
	//una textur per piano
	protected void setTexture(String path) {
		// A path such as dir/photo.png becomes dir/photo followed by
		// CubeimmersiveUtils.TEXTURE_EXTENSION_JPG, so the file that is decoded is the one with
		// that extension.
		texturePath= FilenameUtils.removeExtension(path)+CubeimmersiveUtils.TEXTURE_EXTENSION_JPG;
		if(bitmap!=null){
            bitmap.recycle();
            bitmap=null;
        }
		setupImage();
	}
	/**
	 * Used for HD mode and expects exactly four paths, one per quarter, in the same order as the
	 * vertex rows.
	 */
	protected void setTexture(String[]paths) {
		setupImage(paths);
	}
	/**
	 * Rebuilds uvBuffer on every call, and texture i is bound to unit GL_TEXTURE0+i, the same
	 * index RenderHi sets as s_texture, so HD mode uses units 0 to 3 whatever offset holds.
	 */
	private void setupImage(String[] path) {
		// Inizializzo Textures
		ByteBuffer bb=ByteBuffer.allocateDirect(textureCoords.length*4);
		bb.order(ByteOrder.nativeOrder());
		uvBuffer=null;
		uvBuffer=bb.asFloatBuffer();
		uvBuffer.put(textureCoords);
		uvBuffer.position(0);

		if(idTex==null){
			idTex=new int[4];
			GLES20.glGenTextures(4, idTex,0);
		}
		
		// Validate texture handle.
		if (idTex[0]==0||path.length!=4) {
			throw new RuntimeException("");
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled=false;
		
		for(int i=0;i<4;i++){
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0+i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idTex[i]);
			if(path[i]!=null&&path[i]!=""){
                // Only the bitmap being replaced is recycled; the newest bitmap stays in the field
                // once the loop ends.
                if(bitmap!=null){
                    bitmap.recycle();
                }
				bitmap = BitmapFactory.decodeFile(path[i], options);
				if (bitmap==null) {
					ETC1Util.isETC1Supported();
					throw new RuntimeException("Error decoding bitmap "+path[i].toString());
				}
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
			}
			// This runs even when path[i] is null, so that slot gets the previous entry's bitmap
			// again; before any bitmap is loaded, it gets none. Filter and wrap parameters are set
			// only when a file is loaded.
			if (bitmap != null)
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		
	}
	/**
	 * The single-texture path for low mode, and it reads texturePath, which setTexture(String)
	 * sets just before calling it.
	 */
	private void setupImage() {
		// Inizializzo Textures
		ByteBuffer bb=ByteBuffer.allocateDirect(textureCoords.length*4);
		bb.order(ByteOrder.nativeOrder());
		uvBuffer=null;
		uvBuffer=bb.asFloatBuffer();
		uvBuffer.put(textureCoords);
		uvBuffer.position(0);

		if(idTex==null){
			idTex=new int[1];
			GLES20.glGenTextures(1, idTex,0);
		}
		
		// Validate texture handle.
		if (idTex[0]==0) {
			throw new RuntimeException("");
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled=false;
		
		if(texturePath!=null&&texturePath!=""){
			bitmap = BitmapFactory.decodeFile(texturePath, options);
			if (bitmap==null) {
				ETC1Util.isETC1Supported();
				throw new RuntimeException("Error decoding bitmap "+texturePath);
			}
			// Binding to unit offset here and setting s_texture to offset in RenderLow must agree,
			// or the quad samples a different texture.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0+offset);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idTex[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
		}
	    
		ETC1Util.isETC1Supported();
		// Uploads into whatever texture is currently bound, which is idTex[0] when the branch
		// above has run.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		
	}
	
	
	/**
	 * HD is set only by the float[][] constructor, so the constructor used decides which path
	 * every frame takes.
	 */
	public void Render(float mvpMatrix[]){	
		if(HD) {
			RenderHi(mvpMatrix);
		}else {
			RenderLow(mvpMatrix);
		}
		
	}
	/**
	 * For each quarter, binds texture i on unit i, points vPosition at that quarter's buffer,
	 * reuses the shared uvBuffer and index buffer, and sets s_texture to i before drawing;
	 * attribute and uniform locations are looked up by name on each pass.
	 */
	public void RenderHi(float mvpMatrix[]) {
		GLES20.glUseProgram(sp_Image);
		for(int i=0;i<4;i++) {
			int positionHandle =GLES20.glGetAttribLocation(sp_Image, "vPosition");  
			GLES20.glEnableVertexAttribArray(positionHandle);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0+i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idTex[i]);  
			//Imposto faccia
			GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer24[i]);  
			int TexCoordLoc=GLES20.glGetAttribLocation(sp_Image,"a_texCoord");  
			GLES20.glEnableVertexAttribArray(TexCoordLoc); 
			GLES20.glVertexAttribPointer(TexCoordLoc, 2, GLES20.GL_FLOAT,false, 0, uvBuffer);
				int mvpMatrixHandle = GLES20.glGetUniformLocation(sp_Image, "uMVPMatrix");  
				GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
				int textureUniformHandle=GLES20.glGetUniformLocation(sp_Image, "s_texture");  
				GLES20.glUniform1i(textureUniformHandle,i);
			// Draws the six indices as two triangles covering this quarter.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);  
			GLES20.glDisableVertexAttribArray(TexCoordLoc);
			GLES20.glDisableVertexAttribArray(positionHandle); 
		}
		GLES20.glDeleteShader(sp_Image);
		
	}
	/**
	 * The single-quad counterpart of RenderHi; it relies on the texture uploaded to unit offset by
	 * setupImage() and does not bind it again here.
	 */
	public void RenderLow(float mvpMatrix[]) {
		//Imposto faccia
		GLES20.glUseProgram(sp_Image);
		int positionHandle =GLES20.glGetAttribLocation(sp_Image, "vPosition");  
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);  
		int TexCoordLoc=GLES20.glGetAttribLocation(sp_Image,"a_texCoord");  
		GLES20.glEnableVertexAttribArray(TexCoordLoc); 
		GLES20.glVertexAttribPointer(TexCoordLoc, 2, GLES20.GL_FLOAT,false, 0, uvBuffer);
		int mvpMatrixHandle = GLES20.glGetUniformLocation(sp_Image, "uMVPMatrix");  
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
		int textureUniformHandle=GLES20.glGetUniformLocation(sp_Image, "s_texture"); 
		GLES20.glUniform1i(textureUniformHandle,offset);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);  
		GLES20.glDisableVertexAttribArray(positionHandle); 
		GLES20.glDisableVertexAttribArray(TexCoordLoc);
		GLES20.glDeleteShader(sp_Image);
	}
	
	


}
