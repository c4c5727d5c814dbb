/*
 * Owns one shader program, the quad's vertex and index buffers and two texture names. The
 * constructor builds the program and fills the fixed buffers. setTexture uploads each new frame
 * into the same two textures. Render binds them to units 0 and 1 and draws. Nothing is drawn until
 * the first setTexture has created the textures.
 */
package it.ixdevex.muam.cubeimmersive;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws one quad with a transparent video frame: the colours come from the frame bitmap (texture
 * unit 0, s_texture) and the opacity from the red channel of its mask (unit 1, s_mask), through
 * RendererHelpClass's video shaders. Must run on the GL thread.
 */
public class VideoRender {

	public float vertices[];
	public float textureCoords[];
	private short indices[];
	private FloatBuffer vertexBuffer;
	private FloatBuffer uvBuffer;
	private ShortBuffer drawListBuffer;
	private int idTex[] = null;
	private final int sp_Video;

	public VideoRender(float[] vertex) {
		int vs = RendererHelpClass.loadShader(GLES20.GL_VERTEX_SHADER, RendererHelpClass.vs_Video);
		int fs = RendererHelpClass.loadShader(GLES20.GL_FRAGMENT_SHADER, RendererHelpClass.fs_Video);
		sp_Video = GLES20.glCreateProgram();
		GLES20.glAttachShader(sp_Video, vs);
		GLES20.glAttachShader(sp_Video, fs);
		GLES20.glLinkProgram(sp_Video);
		// A clone, so the caller can replace or edit these UVs without touching the shared
		// constant.
		textureCoords = RendererHelpClass.VIDEO_TEXTURE_UVS.clone();
		indices = RendererHelpClass.VERTEX;
		// Four bytes per float, in native order so that GL reads the values as written. The size
		// is fixed here by the first array.
		ByteBuffer bb = ByteBuffer.allocateDirect(vertex.length * 4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		setVertices(vertex);
		// Two bytes per short index. The index list is uploaded once and never changes.
		ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer = dlb.asShortBuffer();
		drawListBuffer.put(indices);
		drawListBuffer.position(0);
	}

	/**
	 * Writes into the existing buffer: the new array may be no longer than the first one.
	 */
	public void setVertices(float[] vertex) {
		vertices = vertex.clone();
		vertexBuffer.put(vertices);
		// The position is rewound to 0 so that glVertexAttribPointer reads from the first vertex.
		vertexBuffer.position(0);
	}

	/**
	 * Uploads a frame: its mask (alpha) and its colours (video), in the order the renderer hands
	 * them.
	 */
	public void setTexture(Bitmap alpha, Bitmap video) {
		// The two texture names are made once, on the first frame. Later frames overwrite the same
		// textures.
		if (idTex == null) {
			idTex = new int[2];
			GLES20.glGenTextures(2, idTex, 0);
		}
		// The video bitmap always goes to unit 0 and the mask to unit 1, matching the samplers
		// bound in Render, whatever the order of the parameters.
		upload(0, video);
		upload(1, alpha);
	}

	private void upload(int unit, Bitmap bitmap) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idTex[unit]);
		// Linear filtering without mipmaps, and clamping to the edge, are what OpenGL ES 2.0
		// accepts for textures whose sides are not powers of two.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Texture storage is re-specified with each frame's bitmap, so the frame size may change
		// between frames.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	/**
	 * textureCoords is read again on every call, since the renderer replaces it to fit the
	 * frame's proportions.
	 */
	public void Render(float mvpMatrix[]) {
		// Nothing is drawn before the first frame has been uploaded.
		if (idTex == null)
			return;
		// A new direct buffer is built on every draw, so a textureCoords array of any length is
		// used as it stands.
		ByteBuffer bb = ByteBuffer.allocateDirect(textureCoords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		uvBuffer = bb.asFloatBuffer();
		uvBuffer.put(textureCoords);
		uvBuffer.position(0);

		GLES20.glUseProgram(sp_Video);
		int positionHandle = GLES20.glGetAttribLocation(sp_Video, "vPosition");
		GLES20.glEnableVertexAttribArray(positionHandle);
		// Three floats per vertex position and, below, two floats per texture coordinate, both
		// tightly packed.
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		int texCoordLoc = GLES20.glGetAttribLocation(sp_Video, "a_texCoord");
		GLES20.glEnableVertexAttribArray(texCoordLoc);
		GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, uvBuffer);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(sp_Video, "uMVPMatrix"), 1, false, mvpMatrix, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idTex[0]);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(sp_Video, "s_texture"), 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, idTex[1]);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(sp_Video, "s_mask"), 1);
		// The number of vertices drawn is the index count, and the indices are read as unsigned
		// shorts.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordLoc);
	}
}
