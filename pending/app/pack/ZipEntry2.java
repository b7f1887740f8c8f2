/*
 * Immutable value describing one ZIP entry: name, size, compression method, partial and
 * end-of-archive flags, and raw header bytes. equals compares every field against any
 * ZipEntryBase, checking the header by content. hashCode mixes the same fields, so equal entries
 * hash alike.
 */
package app.pack;

import java.util.Arrays;

public final class ZipEntry2 extends ZipEntryBase {

    public final String name;
    public final long size;
    public final int compressionMethod;
    public final boolean isPartial;
    public final boolean isEndOfArchive;
    /**
     * The array is stored as passed, and headerBytes() returns the same reference. Changing its
     * contents afterwards therefore changes the results of equals, hashCode and toString.
     */
    public final byte[] headerBytes;

    public ZipEntry2(String name, long size, int compressionMethod, boolean isPartial, boolean isEndOfArchive, byte[] headerBytes) {
        this.name = name;
        this.size = size;
        this.compressionMethod = compressionMethod;
        this.isPartial = isPartial;
        this.isEndOfArchive = isEndOfArchive;
        this.headerBytes = headerBytes;
    }

    @Override // app.pack.ZipEntryBase
    public final int compressionMethod() {
        return this.compressionMethod;
    }

    @Override // app.pack.ZipEntryBase
    public final long size() {
        return this.size;
    }

    @Override // app.pack.ZipEntryBase
    public final String name() {
        return this.name;
    }

    @Override // app.pack.ZipEntryBase
    public final boolean isEndOfArchive() {
        return this.isEndOfArchive;
    }

    @Override // app.pack.ZipEntryBase
    public final boolean isPartial() {
        return this.isPartial;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ZipEntryBase) {
            ZipEntryBase zipEntryBase = (ZipEntryBase) obj;
            String entryName = this.name;
            if (entryName == null ? zipEntryBase.name() == null : entryName.equals(zipEntryBase.name())) {
                if (this.size == zipEntryBase.size() && this.compressionMethod == zipEntryBase.compressionMethod() && this.isPartial == zipEntryBase.isPartial() && this.isEndOfArchive == zipEntryBase.isEndOfArchive()) {
                    byte[] header = this.headerBytes;
                    byte[] otherHeader;
                    // Another ZipEntry2 has its field read directly, while other implementations
                    // go through their accessor. Arrays.equals treats two null headers as equal
                    // and a null header against an array as unequal.
                    if (zipEntryBase instanceof ZipEntry2) {
                        otherHeader = ((ZipEntry2) zipEntryBase).headerBytes;
                    } else {
                        otherHeader = zipEntryBase.headerBytes();
                    }
                    if (Arrays.equals(header, otherHeader)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override // app.pack.ZipEntryBase
    public final byte[] headerBytes() {
        return this.headerBytes;
    }

    @Override
    public final int hashCode() {
        String entryName = this.name;
        int hashCode = entryName == null ? 0 : entryName.hashCode();
        long entrySize = this.size;
        // Booleans map to 1231 for true and 1237 for false, as Boolean.hashCode does.
        // Arrays.hashCode gives 0 for a null header, which keeps hashing consistent with equals
        // treating two nulls as equal.
        return (((((hashCode ^ 1000003) * 1000003 ^ (int) (entrySize ^ (entrySize >>> 32))) * 1000003 ^ this.compressionMethod) * 1000003 ^ (true != this.isPartial ? 1237 : 1231)) * 1000003 ^ (true != this.isEndOfArchive ? 1237 : 1231)) * 1000003 ^ Arrays.hashCode(this.headerBytes);
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the header as a bracketed list of signed byte values, or null for
        // a null array.
        String header = java.util.Arrays.toString(this.headerBytes);
        StringBuilder builder = new StringBuilder("ZipEntry{name=");
        builder.append(this.name);
        builder.append(", size=");
        builder.append(this.size);
        builder.append(", compressionMethod=");
        builder.append(this.compressionMethod);
        builder.append(", isPartial=");
        builder.append(this.isPartial);
        builder.append(", isEndOfArchive=");
        builder.append(this.isEndOfArchive);
        builder.append(", headerBytes=");
        builder.append(header);
        builder.append("}");
        return builder.toString();
    }
}
