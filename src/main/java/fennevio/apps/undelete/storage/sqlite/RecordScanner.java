/*
 * Searches a SQLite database file page by page for records still present in the unused space of
 * b-tree pages. scan reads the page size from the 100-byte header. On each b-tree page it looks in
 * the gap between the cell pointer array and the cell content area, and in every block of the
 * free-block chain. At each offset it tries parseCell, then parseCellAt, then parseFreeBlock, and
 * each candidate must pass validateCell against the CellPattern. Matches are collected in order
 * and passed to the entry callback, and progress is reported per page. If either callback returns
 * false, the scan ends with the cells found so far.
 */
package fennevio.apps.undelete.storage.sqlite;

import fennevio.apps.undelete.storage.io.SeekableStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.LogExtensions;

/**
 * Single instance with no fields; all scan state lives in the locals of scan.
 */
public final class RecordScanner {
    @NotNull
    public static final RecordScanner INSTANCE = new RecordScanner();

    private RecordScanner() {
    }

    /**
     * Tries a full cell at offset by reading three varints in order: payload length, row id and
     * record header size. The cell is kept only when the body size summed from its serial types
     * plus the header size equals the payload length, and validateCell passes. Example: payload
     * length 10 with a 1-byte header size of 4 leaves 3 serial-type bytes, whose content sizes
     * must sum to 6. Any exception, such as reading past the buffer end, gives null, the same as a
     * failed check.
     */
    private final Cell parseCell(ByteBuffer page, int offset, int size, CellPattern pattern) {

        try {
            page.position(offset);
            VarInt.Value payloadLen = VarInt.readVarInt(page);

            if (payloadLen.length != 0 && payloadLen.value != 0L && payloadLen.value <= size) {
                VarInt.Value rowId = VarInt.readVarInt(page);
                if (rowId.length != 0 && rowId.value > 0L) {
                    VarInt.Value headerSizeVar = VarInt.readVarInt(page);
                    if (headerSizeVar.length != 0 && headerSizeVar.value > 0L && headerSizeVar.value <= size) {
                        // The header size counts its own varint, so those bytes are removed to get
                        // the length of the serial types alone.
                        long headerSize = headerSizeVar.value - headerSizeVar.length;
                        if (measureSerials(page, page.position(), headerSize, pattern) + headerSizeVar.value == payloadLen.value) {
                            // prefixSize counts the bytes of the three varints, for example 1 + 1
                            // + 1 = 3 when all three values are small.
                            long prefixSize = payloadLen.length + rowId.length + headerSizeVar.length;
                            Cell cell = new Cell(offset, payloadLen.value, headerSize, prefixSize, prefixSize + headerSize, rowId.value, rowId.value);
                            if (validateCell(page, cell, pattern)) {
                                return cell;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * The closure fills a fresh ScanOptions before anything is read. A failed stream read ends the
     * scan and returns what was found. A failure while parsing one page is logged, and the scan
     * moves on to the next page.
     */
    @NotNull
    public final List<Cell> scan(@NotNull SeekableStream base, @NotNull CellPattern pattern, @NotNull Function1<? super ScanOptions, Unit> closure) throws IOException {
        ArrayList<Cell> entries = new ArrayList<>();
        ScanOptions options = new ScanOptions();
        ((Function1) closure).invoke(options);
        ((Function1) options.getProgressCallback()).invoke(0);
        byte[] header = new byte[100];
        base.read(header);
        ByteBuffer dbBuffer = ByteBuffer.wrap(header);
        dbBuffer.order(ByteOrder.BIG_ENDIAN);
        // The page size is a big-endian unsigned 16-bit value at byte 16 of the header.
        int pageSize = dbBuffer.getShort(16) & 0xffff;
        // A stored page size of 1 stands for 65536
        if (pageSize == 1) {
            pageSize = 65536;
        }

        dbBuffer.getInt(28);
        long dbSize = base.getLength();
        dbBuffer.getInt(32);
        dbBuffer.getInt(36);
        dbBuffer.get(20);
        // One buffer is reused for every page; each read overwrites it, and rewind resets its
        // position to 0.
        byte[] pageBytes = new byte[pageSize];
        ByteBuffer page = ByteBuffer.wrap(pageBytes);
        page.order(ByteOrder.BIG_ENDIAN);
        int progress = 0;
        // The first page is read right after the 100-byte database header
        long pageOffset = 100L;

        while (pageOffset < dbSize) {
            try {
                base.seek(pageOffset);
                base.read(pageBytes);
                page.rewind();
            } catch (Exception e) {
                // A failed seek or read ends the whole scan and returns the cells collected so
                // far.
                LogExtensions.logWarnSelf(this, "Error", e);
                return entries;
            }

            try {
                byte pageType = page.get();
                // Only the four SQLite b-tree page types are searched: 2 and 5 are interior pages,
                // 10 and 13 are leaf pages. Any other page is skipped.
                boolean isBTreePage = pageType == 13 || pageType == 10 || pageType == 2 || pageType == 5;
                if (isBTreePage) {
                    // Page header fields after the type byte are the first free-block offset, the
                    // cell count and the start of the cell content area. One more byte is then
                    // read and dropped to reach the pointer array.
                    int freeSpacePtr = ByteBufferKt.getUnsignedShort(page);
                    int cellCount = ByteBufferKt.getUnsignedShort(page);
                    int contentStart = ByteBufferKt.getUnsignedShort(page);
                    // A stored zero is replaced by 65535.
                    if (contentStart == 0) {
                        contentStart = '\uffff';
                    }

                    ByteBufferKt.getUnsignedByte(page);
                    int pointerSize = cellCount * 2;
                    // Page 1 was read from offset 100, so its page-relative offsets are moved
                    // down by 100 to index the buffer.
                    int shift = pageOffset == 100L ? 100 : 0;
                    // The gap starts past the page header (8 bytes on leaf pages, 12 on interior
                    // pages) and two bytes per cell pointer. Example: 5 cells on a leaf page gives
                    // 8 + 10 = 18.
                    int cellOffset = (pageType == 2 || pageType == 5 ? 12 : 8) + pointerSize;
                    int pointersStart = page.position();
                    // Example: a content start of 3000 on a leaf page other than page 1, with 5
                    // cells, gives 3000 - 0 - 18 = 2982 bytes to search.
                    int freeSpace = contentStart - shift - cellOffset;

                    // Unallocated space between the cell pointer array and the cell content area
                    while (freeSpace > 2) {
                        // At each offset the three parsers are tried in order. On a hit, the cell
                        // is tagged, kept and passed to the entry callback, and the search jumps
                        // ahead by its payload value. Otherwise the search moves on by one byte.
                        Cell cell = parseCell(page, cellOffset, freeSpace, pattern);
                        long cellSize;
                        if (cell != null) {
                            cell.setSource(Cell.CellOrigin.UnallocatedSpace);
                            entries.add(cell);
                            // A false from the entry callback stops the whole scan, not just this
                            // page.
                            if (!((Boolean) options.getEntryCallback().invoke(cell))) {
                                return entries;
                            }

                            cellOffset += (int) cell.getPayload();
                            cellSize = cell.getPayload();
                        } else {
                            cell = parseCellAt(page, cellOffset, freeSpace, pattern);
                            if (cell != null) {
                                cell.setSource(Cell.CellOrigin.UnallocatedSpace);
                                entries.add(cell);
                                if (!((Boolean) options.getEntryCallback().invoke(cell))) {
                                    return entries;
                                }

                                cellOffset += (int) cell.getPayload();
                                cellSize = cell.getPayload();
                            } else {
                                cell = parseFreeBlock(page, cellOffset, freeSpace, pattern);
                                if (cell == null) {
                                    // No parser matched, so the search slides one byte and shrinks
                                    // the remaining space by the same amount.
                                    cellOffset++;
                                    freeSpace--;
                                    continue;
                                }

                                cell.setSource(Cell.CellOrigin.UnallocatedSpace);
                                entries.add(cell);
                                if (!((Boolean) options.getEntryCallback().invoke(cell))) {
                                    return entries;
                                }

                                cellOffset += (int) cell.getPayload();
                                cellSize = cell.getPayload();
                            }
                        }
                        // freeSpace stays the count of bytes left past cellOffset; once it is 2 or
                        // less, the gap search ends.
                        freeSpace -= (int) cellSize;
                    }

                    page.position(pointersStart + pointerSize);
                    // Holds the offsets already followed. The chain head is added first, so a link
                    // back to it is also caught.
                    HashSet<Integer> visited = new HashSet<>();
                    visited.add(freeSpacePtr);
                    // Walk the chain of free blocks
                    while (freeSpacePtr != 0) {
                        try {
                            // Each free block starts with a 2-byte next-block offset and then a
                            // 2-byte block size, both page-relative, so shift is subtracted to
                            // index the buffer.
                            page.position(freeSpacePtr - shift + 2);
                            int blockSize = ByteBufferKt.getUnsignedShort(page);
                            int blockOffset = freeSpacePtr - shift;
                            // The block is searched like the gap, with the same three parsers, but
                            // cells are tagged FreeBlock, and the search runs only while more than
                            // 10 bytes remain.
                            while (blockSize > 10) {
                                Cell cell = parseCell(page, blockOffset, blockSize, pattern);
                                long cellSize;
                                if (cell != null) {
                                    cell.setSource(Cell.CellOrigin.FreeBlock);
                                    entries.add(cell);
                                    if (!((Boolean) options.getEntryCallback().invoke(cell))) {
                                        return entries;
                                    }

                                    blockOffset += (int) cell.getPayload();
                                    cellSize = cell.getPayload();
                                } else {
                                    cell = parseCellAt(page, blockOffset, blockSize, pattern);
                                    if (cell != null) {
                                        cell.setSource(Cell.CellOrigin.FreeBlock);
                                        entries.add(cell);
                                        if (!((Boolean) options.getEntryCallback().invoke(cell))) {
                                            return entries;
                                        }

                                        blockOffset += (int) cell.getPayload();
                                        cellSize = cell.getPayload();
                                    } else {
                                        cell = parseFreeBlock(page, blockOffset, blockSize, pattern);
                                        if (cell == null) {
                                            ++blockOffset;
                                            --blockSize;
                                            continue;
                                        }

                                        cell.setSource(Cell.CellOrigin.FreeBlock);
                                        entries.add(cell);
                                        if (!((Boolean) options.getEntryCallback().invoke(cell))) {
                                            return entries;
                                        }

                                        blockOffset += (int) cell.getPayload();
                                        cellSize = cell.getPayload();
                                    }
                                }
                                blockSize -= (int) cellSize;
                            }

                            // Reads the next-block offset from the block's first two bytes; a
                            // value of 0 ends the chain at the next loop test.
                            page.position(freeSpacePtr - shift);
                            int nextPtr = ByteBufferKt.getUnsignedShort(page);
                            // A link back to any block already visited is caught here. Any
                            // exception, such as a next offset past the page end, also ends the
                            // walk for this page.
                            if (!visited.add(nextPtr)) {
                                LogExtensions.logDebugSelf(this, "Cycle link found at " + nextPtr, null, 2, null);
                                break;
                            }

                            page.position(nextPtr - shift);
                            freeSpacePtr = nextPtr;
                        } catch (Exception e) {
                            LogExtensions.logErrorSelf(this, "Error on seeking free block", e);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A parse error on this page is logged, and the loop goes on to the next page,
                // keeping the cells already found.
                LogExtensions.logWarnSelf(this, "Error", e);
            }

            // Page 1 was read from offset 100, so the offset is reset to 0. The next read then
            // starts at pageSize, where page 2 begins.
            if (pageOffset == 100L) {
                pageOffset = 0L;
            }

            pageOffset += (long) pageSize;
            // Progress is the share of the file passed, scaled by 10000. Example: after page 1 of
            // a 40960-byte file with 4096-byte pages, 4096 / 40960 * 10000 = 1000. The callback
            // runs only when the value changes, and a false return ends the scan.
            int newProgress = Math.round((float) pageOffset / dbSize * 10000.0F);
            if (newProgress != progress) {
                boolean keepGoing = (Boolean) options.getProgressCallback().invoke(newProgress);
                if (!keepGoing) {
                    return entries;
                }
            }

            progress = newProgress;
        }

        return entries;
    }

    /**
     * Looks for a record with no cell prefix. measureRecord walks serial types from offset to
     * settle the header length, and measureSerials then sums the content sizes in that header. The
     * cell's payload is body plus header, its prefix is 0 and its row id is -2, where parseCellAt
     * uses -1. A zero from either measure, a failed validation or any exception gives null.
     */
    @Nullable
    public final Cell parseFreeBlock(@NotNull ByteBuffer page, int offset, int size, @NotNull CellPattern pattern) {
        try {
            page.position(offset);
            long firstsize = measureRecord(page, offset, size, pattern);
            if (firstsize != 0L) {
                long serialSize = measureSerials(page, offset, firstsize, pattern);
                if (serialSize > 0L) {
                    Cell cell = new Cell(offset, serialSize + firstsize, firstsize, 0L, firstsize, -2L, -2L);
                    if (validateCell(page, cell, pattern)) {
                        return cell;
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Treats the first varint as the record header size, which counts its own bytes. Example:
     * value 4 in a 1-byte varint leaves 3 bytes of serial types. The recorded payload is body +
     * value, so a 6-byte body gives 6 + 4 = 10. The row id is -1.
     */
    @Nullable
    public final Cell parseCellAt(@NotNull ByteBuffer page, int offset, int size, @NotNull CellPattern pattern) {
        try {
            page.position(offset);
            VarInt.Value payloadSize = VarInt.readVarInt(page);
            // The header size must lie strictly between the pattern's getMinShift and getLength
            // values.
            if (payloadSize.value > pattern.getMinShift() && payloadSize.value < pattern.getLength()) {
                long serialSize = measureSerials(page, offset + payloadSize.length, payloadSize.value - payloadSize.length, pattern);
                // The body must be non-empty and smaller than the space left to search.
                if (serialSize > 0L && serialSize < size) {
                    Cell cell = new Cell(offset, serialSize + payloadSize.value, payloadSize.value - payloadSize.length, payloadSize.length, payloadSize.value, -1L, -1L);
                    if (validateCell(page, cell, pattern)) {
                        return cell;
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Runs the Cell checks in a fixed order. Serial types are read first, data is read only after
     * findShift succeeds, and the pattern is applied to the cell before matchPattern decides. An
     * IOException propagates; each caller catches it and treats it as no match.
     */
    private final boolean validateCell(ByteBuffer page, Cell cell, CellPattern pattern) throws IOException {
        cell.readSerials(page);
        if (cell.findShift(pattern)) {
            cell.readData(page);
            pattern.applyTo(cell);
            if (cell.matchPattern(pattern)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads varints from offset as serial types and returns how many header bytes form a plausible
     * record header, or 0 when none does. It returns the header length so far when the type count
     * passes getMaxSerials, or when the summed content size reaches size. In that second case the
     * length must also pass the min-shift, length and min-serials checks. More than 30 zero types
     * in a row, or a negative value, gives 0. Example: needSerials of 3 and three 1-byte varints
     * returns 3.
     */
    public final long measureRecord(@NotNull ByteBuffer page, int offset, int size, @NotNull CellPattern pattern) throws IOException {
        page.position(offset);
        boolean isLength = true;
        long serialCount = 0L;
        long dataSize = 0L;
        long zeroRun = 0L;
        long prevSerial = 0L;
        long headerSize = 0L;
        long needSerials = 0L;

        do {
            VarInt.Value varInt = VarInt.readVarInt(page);
            long serial = varInt.value;
            if (serial < 0L) {
                return 0L;
            }

            // The first varint determines the expected number of serial types
            if (isLength) {
                needSerials = pattern.getSerialSize(SerialType.factory.fromCode(serial));
                isLength = false;
            }

            ++serialCount;
            // Content sizes follow SQLite serial types. Types 1 to 4 take that many bytes, 5 takes
            // 6, and 6 and 7 take 8. Even values from 12 are blobs of (n-12)/2 bytes, odd values
            // from 13 are text of (n-13)/2 bytes, and 0 and 8 to 11 add nothing.
            if (serial == 1L) {
                ++dataSize;
            } else if (serial == 2L) {
                dataSize += 2L;
            } else if (serial == 3L) {
                dataSize += 3L;
            } else if (serial == 4L) {
                dataSize += 4L;
            } else if (serial == 5L) {
                dataSize += 6L;
            } else if (serial == 6L || serial == 7L) {
                dataSize += 8L;
            } else if (serial >= (long) 12 && serial % (long) 2 == 0L) {
                dataSize += (serial - (long) 12) / (long) 2;
            } else if (serial >= (long) 13 && serial % (long) 2 != 0L) {
                dataSize += (serial - (long) 13) / (long) 2;
            }

            if (serialCount > pattern.getMaxSerials()) {
                return headerSize;
            }

            if (dataSize >= size) {
                if (pattern.getMinShift() > headerSize) {
                    return 0L;
                }

                if (pattern.getLength() < headerSize) {
                    return 0L;
                }

                if (serialCount < pattern.getMinSerials()) {
                    return 0L;
                }

                return headerSize;
            }

            // prevSerial starts at 0, so the run counts from the first varint, and 31 leading
            // zeros also give 0.
            if (prevSerial == 0L && serial == 0L) {
                ++zeroRun;
            } else {
                zeroRun = 0L;
            }

            if (zeroRun > (long) 30) {
                return 0L;
            }

            // The varint's length is added only after the early-return checks, so those returns
            // leave out the varint just read.
            headerSize += (long) varInt.length;
            prevSerial = serial;
        } while (needSerials == 0L || needSerials != serialCount);

        // Reached only once needSerials is non-zero and equals the number of types read. With
        // needSerials at 0, the loop can end only through the returns above.
        return headerSize;
    }

    /**
     * Reads serial-type varints until size header bytes are consumed or a zero-length varint
     * appears, and returns the summed content size. It returns 0 when the type count lies outside
     * getMinSerials..getMaxSerials. A header of only zero-size types also sums to 0, which the
     * callers reject. Example: bytes 0x01, 0x0F and 0x02 count 3 types and sum 1 + 1 + 2 = 4.
     */
    private final long measureSerials(ByteBuffer page, int offset, long size, CellPattern pattern) throws IOException {
        page.position(offset);
        int position = 0;
        long serialCount = 0L;
        long serialSize = 0L;

        // position counts the header bytes consumed. The check comes before each read, so the last
        // varint may run past size.
        while ((long) position < size) {
            VarInt.Value varInt = VarInt.readVarInt(page);
            if (varInt.length == 0) {
                break;
            }

            position += varInt.length;
            ++serialCount;
            long serial = varInt.value;
            if (serial == 1L) {
                ++serialSize;
            } else if (serial == 2L) {
                serialSize += 2L;
            } else if (serial == 3L) {
                serialSize += 3L;
            } else if (serial == 4L) {
                serialSize += 4L;
            } else if (serial == 5L) {
                serialSize += 6L;
            } else if (serial == 6L || serial == 7L) {
                serialSize += 8L;
            } else if (serial >= (long) 12 && serial % (long) 2 == 0L) {
                serialSize += (serial - (long) 12) / (long) 2;
            } else if (serial >= (long) 13 && serial % (long) 2 != 0L) {
                serialSize += (serial - (long) 13) / (long) 2;
            }
        }

        if (serialCount >= (long) pattern.getMinSerials() && serialCount <= (long) pattern.getMaxSerials()) {
            return serialSize;
        }

        return 0L;
    }

    /**
     * Holds the callbacks the scan consults. Both default to returning true, so a caller that sets
     * neither gets a scan that never stops early.
     */
    public static final class ScanOptions {
        @NotNull
        private Function1<? super Integer, Boolean> progressCallback = progress -> true;
        @NotNull
        private Function1<? super Cell, Boolean> entryCallback = cell -> true;

        @NotNull
        public final Function1<Cell, Boolean> getEntryCallback() {
            return (Function1) this.entryCallback;
        }

        @NotNull
        public final Function1<Integer, Boolean> getProgressCallback() {
            return (Function1) this.progressCallback;
        }

        public final void setEntryCallback(@NotNull Function1<? super Cell, Boolean> block) {
            this.entryCallback = block;
        }

        public final void setProgressCallback(@NotNull Function1<? super Integer, Boolean> block) {
            this.progressCallback = block;
        }
    }
}
