/*
 * Builds and draws a 3D wireframe of a height expression over a 36 by 36 grid with OpenGL ES 1.1,
 * plus a square frame, three axes and tick marks. The constructor must run first: it fixes the
 * index order that walks the grid columns and decides whether vertex buffer objects are used.
 * build then samples the expression, colors each point by height and appends the decoration
 * vertices. draw renders the grid rows, the columns and the decoration. With buffer objects, build
 * uploads the data to the GPU and drops the client-side copies, so draw reads from the buffers
 * alone.
 */
package com.calculator.ui;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

class SurfaceMesh {

    /**
     * Set by build: 36*36 grid points plus 44 decoration vertices, 1340 in all.
     */
    private int vertex_count;
    private boolean useVBO;
    private int vboVertex, vboColor, vboIndex;

    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private ByteBuffer colorBuffer;

    private final int gridSize = 36;

    /**
     * Clamps d to 0..1 and scales it to 0..255; 255 stored in a byte wraps to -1, which GL reads
     * back as unsigned 255.
     */
    private byte toColorByte(float d) {
        return (byte) (d <= 0f ? 0 : d >= 1f ? 255 : 255 * d);
    }

    private static ByteBuffer
    toByteBuffer(byte[] array) {
        ByteBuffer bb = ByteBuffer.allocateDirect(2 * array.length);
        bb.order(ByteOrder.nativeOrder());
        bb.put(array);
        ((Buffer) bb).position(0);
        return bb;
    }

    private static FloatBuffer
    toFloatBuffer(float[] array) {
        final int SIZEOF_FLOAT = 4;
        // Direct buffers in native byte order are readable by GL, and the position is reset to 0
        // so reading starts at the first element.
        ByteBuffer bb = ByteBuffer.allocateDirect(SIZEOF_FLOAT * array.length);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(array);
        ((Buffer) fb).position(0);
        return fb;
    }

    private static ShortBuffer
    toShortBuffer(short[] array) {
        final int SIZEOF_SHORT = 2;
        ByteBuffer bb = ByteBuffer.allocateDirect(SIZEOF_SHORT * array.length);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = bb.asShortBuffer();
        sb.put(array);
        ((Buffer) sb).position(0);
        return sb;
    }

    public void draw(GL11 gl) {
        if (useVBO) {
            // The pointers are byte offsets of 0 into the buffers bound at each call.
            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboVertex);
            gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);

            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboColor);
            gl.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 0, 0);

            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

            gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vboIndex);
            // The index strip draws the grid's column lines, walking up one column and down the
            // next.
            gl.glDrawElements(GL11.GL_LINE_STRIP, (gridSize) * (gridSize),
                    GL11.GL_UNSIGNED_SHORT, 0);
            gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        } else {
            gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);

            gl.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 0, colorBuffer);

            gl.glDrawElements(GL11.GL_LINE_STRIP, (gridSize) * (gridSize),
                    GL11.GL_UNSIGNED_SHORT, indexBuffer);
        }
        // Vertices are stored row by row, snaking back and forth along x, so a plain line strip
        // over the first 1296 traces every row without jumping back.
        gl.glDrawArrays(GL11.GL_LINE_STRIP, 0, gridSize * gridSize);
        // The 44 decoration vertices follow the grid and are drawn as separate two-vertex
        // segments.
        gl.glDrawArrays(GL11.GL_LINES, gridSize * gridSize, vertex_count - (gridSize * gridSize));
    }

    SurfaceMesh(GL11 gl) {
        short[] indices = new short[gridSize * gridSize];
        int k = 0;

        // each pass of the outer loop fills two columns: one forward, one backward
        for (int i = 0; i < gridSize; i++) {
            int index = 0;
            for (int j = 0; j < gridSize; j += 2) {
                // Rows are stored in pairs: an even row left to right at offset 72*r, then the
                // next row right to left. So column i sits at index+i in the even row and at
                // index+71-i in the odd row, and each step emits both and climbs two rows.
                indices[k++] = (short) (index + i);
                indices[k++] = (short) (index + gridSize + gridSize - 1 - i);
                index += 2 * gridSize;
            }
            // Starts from the last row pair, offset 72*17 = 1224, so the next column runs back
            // down; 18 passes of 72 indices fill all 1296.
            index = 2 * gridSize * (gridSize / 2 - 1);
            // Together with the loop's own i++, this advances two columns per pass, which relies
            // on gridSize being even.
            i++;
            for (int j = gridSize - 1; j >= 0; j -= 2) {
                indices[k++] = (short) (index + gridSize + gridSize - 1 - i);
                indices[k++] = (short) (index + i);
                index -= 2 * gridSize;
            }
        }

        indexBuffer = toShortBuffer(indices);

        String extensions = gl.glGetString(GL11.GL_EXTENSIONS);
        // Any extension string containing vertex_buffer_object enables the buffer path, and three
        // buffer names are reserved for vertices, colors and indices.
        useVBO = extensions.indexOf("vertex_buffer_object") != -1;
        if (useVBO) {
            int[] tmp_vbo = new int[3];
            gl.glGenBuffers(3, tmp_vbo, 0);
            vboVertex = tmp_vbo[0];
            vboColor = tmp_vbo[1];
            vboIndex = tmp_vbo[2];
        }
    }

    void build(GL11 gl, org.math.complex.Expression expr, float maxDim) {

        // Samples x and y over [-4*maxDim, 4*maxDim]; for example, maxDim 1 gives -4 to 4 with a
        // step of 8/35 ≈ 0.229.
        float maxX = maxDim * 4;
        float minX = -maxX, y = -maxX;

        // Appends 8 frame vertices, 6 axis vertices and 30 tick vertices after the grid.
        vertex_count = gridSize * gridSize + 8 + 6 + 30;

        float[] vertices = new float[vertex_count * 3];
        byte[] colors = new byte[vertex_count * 4];

        // When expr is null or arity() is outside 0..3, the grid vertices stay at the origin with
        // all-zero, fully transparent colors.
        if (expr != null && expr.arity() <= 3 && expr.arity() >= 0) {

            int m = gridSize - 1;
            float dx = (maxX - minX) / m, dy = (maxX - y) / m;
            int nPoints = 0;
            // x starts one step before minX because each row adds its step before the first point.
            // After a row, x has overrun by one step, and the next row's reversed step brings it
            // back to the same end, for example from maxX + dx to maxX.
            float x = minX - dx;
            double d2 = 0;
            int u = 0;
            for (int i = 0; i < gridSize; i++, y += dy) {
                // rows alternate their direction along x
                float step = (i & 1) == 0 ? dx : -dx;
                x += step;
                for (int j = 0; j < gridSize; j++, x += step, u += 3) {
                    float z = Float.NaN;
                    try {
                        // Arity 0 gives a flat plane, 1 ignores y, and anything else in range uses
                        // both x and y; any exception leaves z as NaN.
                        if (expr.arity() == 0) {
                            z = (float) expr.evaluate();
                        } else if (expr.arity() == 1) {
                            z = (float) expr.evaluate(x);
                        } else {
                            z = (float) expr.evaluate(x, y);
                        }
                    } catch (Exception ignored) {
                    }

                    vertices[u] = x;
                    vertices[u + 1] = y;
                    vertices[u + 2] = z;
                    // z == z is false only for NaN, so the mean square sums finite samples only.
                    if (z == z) {
                        d2 += z * z;
                        nPoints++;
                    }
                }
            }

            // The color scale is 0.9 times the root mean square of the finite heights, clamped to
            // 0.001..15; for example, every z equal to 1 gives a scale of 0.9.
            float maxZ = Math.max(Math.min((float) Math.sqrt(d2 / nPoints) * .9f, 15), .001f);

            for (int i = 0, offset = 2; i < gridSize * gridSize; i++, offset += 3) {
                float z = vertices[offset];
                // Undefined points are flattened to z 0 and made fully transparent.
                if (z != z) {
                    vertices[offset] = 0;

                    colors[4 * i] = 0;
                    colors[4 * i + 1] = 0;
                    colors[4 * i + 2] = 0;
                    colors[4 * i + 3] = 0;
                } else {

                    // Red grows with positive height, blue with negative height, and green drops
                    // by 0.3 per unit of |tmp|. For example, z 1 at scale 0.9 gives tmp ≈ 1.11, so
                    // red 255, green ≈ 170 and blue 0.
                    float tmp = z / (maxZ);
                    float additional = -0.3f * (tmp < 0 ? -tmp : tmp);
                    colors[4 * i] = toColorByte(tmp);
                    colors[4 * i + 1] = toColorByte(1 + additional);
                    colors[4 * i + 2] = toColorByte(-tmp);

                    colors[4 * i + 3] = (byte) 255;
                }
            }
        }

        {
            int voffset = 3 * gridSize * gridSize;
            int coffset = 4 * gridSize * gridSize;

            // i is only -2 and 2, giving lines at x = i and at y = i: a 4 by 4 square at z 0
            // around the origin, colored opaque blue.
            for (int i = -2; i <= 2; i += 4) {
                vertices[voffset] = i;
                vertices[voffset + 1] = -2;
                vertices[voffset + 2] = 0;
                voffset += 3;

                vertices[voffset] = i;
                vertices[voffset + 1] = 2;
                vertices[voffset + 2] = 0;
                voffset += 3;

                vertices[voffset] = -2;
                vertices[voffset + 1] = i;
                vertices[voffset + 2] = 0;
                voffset += 3;

                vertices[voffset] = 2;
                vertices[voffset + 1] = i;
                vertices[voffset + 2] = 0;
                voffset += 3;
            }

            for (int i = 0; i < 8; i++, coffset += 4) {
                colors[coffset] = 0;
                colors[coffset + 1] = 0;
                colors[coffset + 2] = (byte) 255;
                colors[coffset + 3] = (byte) 255;
            }

            // Three segments run from the origin to 2 along the x, y and z axes, colored opaque
            // white.
            System.arraycopy(new float[]{
                0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 2
            }, 0, vertices, voffset, 18);

            for (int i = 0; i < 6; i++, coffset += 4) {
                colors[coffset] = (byte) 255;
                colors[coffset + 1] = (byte) 255;
                colors[coffset + 2] = (byte) 255;
                colors[coffset + 3] = (byte) 255;
            }
            voffset += 18;

            // Five ticks per axis, at 1 through 5, each a short diagonal segment spanning ±0.03
            // along its axis and ±0.01 across it; 5 ticks × 3 axes × 2 vertices gives 30.
            for (int i = 1; i <= 5; ++i, voffset += 18) {

                vertices[voffset] = i - 0.03f;
                vertices[voffset + 1] = -0.01f;
                vertices[voffset + 2] = -0.01f;
                vertices[voffset + 3] = i + 0.03f;
                vertices[voffset + 4] = 0.01f;
                vertices[voffset + 5] = 0.01f;

                vertices[voffset + 6] = -0.01f;
                vertices[voffset + 7] = i - 0.03f;
                vertices[voffset + 8] = -0.01f;
                vertices[voffset + 9] = 0.01f;
                vertices[voffset + 10] = i + 0.03f;
                vertices[voffset + 11] = 0.01f;

                vertices[voffset + 12] = -0.01f;
                vertices[voffset + 13] = -0.01f;
                vertices[voffset + 14] = i - 0.03f;
                vertices[voffset + 15] = 0.01f;
                vertices[voffset + 16] = 0.01f;
                vertices[voffset + 17] = i + 0.03f;
            }

            // Colors the tick vertices opaque white, filling from the end of the array down to
            // coffset.
            for (int i = 4 * vertex_count - 1; i >= coffset; i--) {
                colors[i] = (byte) 255;
            }
        }

        vertexBuffer = toFloatBuffer(vertices);
        colorBuffer = toByteBuffer(colors);

        // Upload sizes are in bytes, the buffer capacity times the element size. The client copies
        // are then dropped, so from here on draw relies on the buffer branch.
        if (useVBO) {
            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboVertex);
            gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer.capacity()
                    * (Float.SIZE / 8), vertexBuffer, GL11.GL_STATIC_DRAW);
            vertexBuffer = null;

            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboColor);
            gl.glBufferData(GL11.GL_ARRAY_BUFFER, colorBuffer.capacity()
                            * (Byte.SIZE / 8), colorBuffer,
                    GL11.GL_STATIC_DRAW);

            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            colorBuffer = null;

            gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vboIndex);
            gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer
                    .capacity()
                    * (Short.SIZE / 8), indexBuffer, GL11.GL_STATIC_DRAW);
            gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
    }
}
