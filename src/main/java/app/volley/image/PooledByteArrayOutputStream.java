/*
 * ByteArrayOutputStream whose backing arrays are taken from a Volley ByteArrayPool and given back
 * to it. Each write first grows the buffer through ensureCapacity, and close or finalization
 * returns the current array to the pool.
 */
package app.volley.image;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    public final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Starts with at least 256 bytes, even when size is smaller or negative.
        this.buf = this.pool.getBuf(Math.max(size, 256));
    }

    public final void ensureCapacity(int i) {
        if (this.count + i > this.buf.length) {
            // Growth asks for double the needed size: 300 bytes held plus 100 written requests
            // 800. After copying, the old array goes back to the pool.
            byte[] newBuffer = this.pool.getBuf((this.count + i) * 2);
            System.arraycopy(this.buf, 0, newBuffer, 0, this.count);
            pool.returnBuf(this.buf);
            this.buf = newBuffer;
        }
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.returnBuf(this.buf);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        this.ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        this.ensureCapacity(1);
        super.write(oneByte);
    }
}
