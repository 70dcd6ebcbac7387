package com.melberix.yuntie.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A firmware image for the patch, read whole from a stream or file. A checksum byte (XOR of all
 * bytes) follows the image; the whole is sent in blocks of getFileBlockSize() bytes, each split into
 * chunks of 20 bytes (one GATT write each).
 */
public class File {
    private static final int CHUNK_SIZE = 20;
    private final byte[] bytes;
    private int fileBlockSize = 240;

    public File(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }
        byte checksum = 0;
        for (byte b : out.toByteArray()) {
            checksum ^= b;
        }
        out.write(checksum);
        bytes = out.toByteArray();
    }

    public static File getByFileName(String filename) throws IOException {
        return new File(new FileInputStream(filename));
    }

    public void setFileBlockSize(int fileBlockSize) {
        this.fileBlockSize = fileBlockSize;
    }

    public int getFileBlockSize() {
        return fileBlockSize;
    }

    public int getNumberOfBlocks() {
        return (bytes.length + fileBlockSize - 1) / fileBlockSize;
    }

    /** Length in bytes of block i (the last one may be shorter). */
    public int getBlockLength(int i) {
        return Math.min(fileBlockSize, bytes.length - i * fileBlockSize);
    }

    /** Block i as its chunks. */
    public byte[][] getBlock(int i) {
        int start = i * fileBlockSize, length = getBlockLength(i);
        byte[][] chunks = new byte[(length + CHUNK_SIZE - 1) / CHUNK_SIZE][];
        for (int k = 0; k < chunks.length; k++) {
            int size = Math.min(CHUNK_SIZE, length - k * CHUNK_SIZE);
            chunks[k] = new byte[size];
            System.arraycopy(bytes, start + k * CHUNK_SIZE, chunks[k], 0, size);
        }
        return chunks;
    }
}
