/*
 * Immutable value holding one checkpoint of a file extraction: status, path, offset, remaining
 * byte count and previous chunk. Equality and hashing cover all five fields. equals accepts any
 * SliceCheckpointBase by reading its accessors, so another implementation with the same values
 * compares equal to this one.
 */
package app.pack;

public final class SliceCheckpoint extends SliceCheckpointBase {

    public final int fileExtractionStatus;
    public final String filePath;
    public final long fileOffset;
    public final long remainingBytes;
    public final int previousChunk;

    public SliceCheckpoint(int fileExtractionStatus, int previousChunk, long fileOffset, long remainingBytes, String filePath) {
        this.fileExtractionStatus = fileExtractionStatus;
        this.filePath = filePath;
        this.fileOffset = fileOffset;
        this.remainingBytes = remainingBytes;
        this.previousChunk = previousChunk;
    }

    @Override // app.pack.SliceCheckpointBase
    public final int fileExtractionStatus() {
        return this.fileExtractionStatus;
    }

    @Override // app.pack.SliceCheckpointBase
    public final int previousChunk() {
        return this.previousChunk;
    }

    @Override // app.pack.SliceCheckpointBase
    public final long fileOffset() {
        return this.fileOffset;
    }

    @Override // app.pack.SliceCheckpointBase
    public final long remainingBytes() {
        return this.remainingBytes;
    }

    @Override // app.pack.SliceCheckpointBase
    public final String filePath() {
        return this.filePath;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // A null filePath matches only another null path, and every numeric field must match
        // exactly.
        if (obj instanceof SliceCheckpointBase) {
            SliceCheckpointBase sliceCheckpointBase = (SliceCheckpointBase) obj;
            if (this.fileExtractionStatus == sliceCheckpointBase.fileExtractionStatus()) {
                String path = this.filePath;
                if ((path == null ? sliceCheckpointBase.filePath() == null : path.equals(sliceCheckpointBase.filePath())) && this.fileOffset == sliceCheckpointBase.fileOffset() && this.remainingBytes == sliceCheckpointBase.remainingBytes() && this.previousChunk == sliceCheckpointBase.previousChunk()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String path = this.filePath;
        // Fields are mixed in the order path, status, offset, remaining, previousChunk, with a
        // multiply by 1000003 between steps. Each long is folded to an int by XOR of its high and
        // low halves, as Long.hashCode does, and a null path contributes 0.
        int hashCode = path == null ? 0 : path.hashCode();
        int status = this.fileExtractionStatus ^ 1000003;
        long remaining = this.remainingBytes;
        long offset = this.fileOffset;
        return ((((((hashCode ^ (status * 1000003)) * 1000003) ^ ((int) (offset ^ (offset >>> 32)))) * 1000003) ^ ((int) (remaining ^ (remaining >>> 32)))) * 1000003) ^ this.previousChunk;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("SliceCheckpoint{fileExtractionStatus=");
        builder.append(this.fileExtractionStatus);
        builder.append(", filePath=");
        builder.append(this.filePath);
        builder.append(", fileOffset=");
        builder.append(this.fileOffset);
        builder.append(", remainingBytes=");
        builder.append(this.remainingBytes);
        builder.append(", previousChunk=");
        // The last field and the closing brace go through the appendAndBuild helper, whose result
        // is returned as the string.
        return text.StringBuilders.appendAndBuild(this.previousChunk, "}", builder);
    }
}
