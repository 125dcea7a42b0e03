/*
 * Decodes one region segment by reading its flag words, collecting the block decoders of its
 * type-0 child segments, and working out the code tables that a BlockDecoder needs. If the
 * parent-table flag is set, it picks fixed prefix tables by selector and reads a run-length-coded
 * table of code lengths, one per block. Otherwise it sets the integer decoder to a code length of
 * ceil(log2(numChunks)). readHeader must run before anything reads header_, tables_, ctxA or ctxB,
 * because it fills them. The decoded BlockDecoder is then either combined into the page image or
 * registered as a separate region.
 */
package com.selnorio.codec.table;

import com.selnorio.codec.DecodeException;
import com.selnorio.codec.io.CodeTable;
import com.selnorio.codec.io.Stream;
import com.selnorio.codec.segment.Element2;
import com.selnorio.codec.segment.dictionary.Leaf;
import com.selnorio.codec.segment.decoder.BaseDecoder;
import com.selnorio.codec.segment.decoder.Option;
import com.selnorio.codec.block.BlockDecoder;
import com.selnorio.codec.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableDecoder extends BaseDecoder {
  private HeaderFlags header_ = new HeaderFlags();
  private TableSet tables_ = new TableSet();
  /**
   * Built from the four values read right after the header by Utils.toInt32, and passed unchanged
   * to BlockDecoder.decode.
   */
  private int checksum_;
  private boolean inline_;
  /**
   * Each array holds two values, filled by readHeader only when refinement is on and the coding
   * style is 0; otherwise they stay zero.
   */
  private short[] ctxA = new short[2];
  private short[] ctxB = new short[2];

  public TableDecoder(Stream stream, boolean inline) {
    super(stream);
    inline_ = inline;
  }

  public void decode() throws IOException, DecodeException {
    // read segment header:
    int k;
    if (Stream.debug) {
    }
    ;
    // Runs the base decoding first; segmentHeader and the region fields used below come from
    // BaseDecoder.
    super.decode();

    readHeader();

    // read table header:
    short[] buf = new short[4];
    reader.read(buf);
    checksum_ = Utils.toInt32(buf);
    if (Stream.debug) {
    }
    ;

    // parse children:
    int numChildren = segmentHeader.getReferredCount();
    int[] children = segmentHeader.getReferredSegments();
    List tables = new ArrayList();
    List nodes = new ArrayList();
    int numChunks = 0;
    if (Stream.debug) {
    }
    ;
    // Only type-0 children add to numChunks, and their order here fixes the slot order of the
    // blocks in array a.
    for (k = 0; k < numChildren; k++) {
      Element2 element = reader.getSegment(children[k]);
      int type = element.getHeader().getType();
      if (type == 0) {
        nodes.add(element);
        numChunks += ((Leaf) element).getCount();
      } else if (type == 53) {
        tables.add(element);
      }
    }

    // get ceil(log2(numChunks)):
    int logN = 0;
    // Computes ceil(log2(numChunks)): for 5 chunks k goes 1, 2, 4 and stops at 8, giving logN = 3;
    // for 0 or 1 chunks logN stays 0.
    for (k = 1; k < numChunks;
      logN++, k <<= 1) {
    }

    // get child nodes:
    int nodeChunk = 0;
    BlockDecoder[] a = new BlockDecoder[numChunks];
    for (Iterator iter = nodes.iterator(); iter.hasNext();) {
      Element2 element = (Element2)iter.next();
      if (element.getHeader().getType() == 0) {
        BlockDecoder[] chunks = ((Leaf) element).getBlocks();
        for (k = 0; k < chunks.length; k++) {
          // Guards array a in case a leaf yields more blocks than its getCount declared.
          if (nodeChunk >= numChunks) {
            throw new IOException("Child block count exceeds declared count");
          }
          a[nodeChunk] = chunks[k];
          nodeChunk++;
        }
      };
    }

    int[][] prefixTx1 = null;
    int[][] prefixTx2 = null;
    int[][] prefixTx3 = null;
    int[][] prefixTx4 = null;
    int[][] prefixTx5 = null;
    int[][] prefixTx6 = null;
    int[][] prefixTx7 = null;
    int[][] prefixTx8 = null;

    // The selectors are read only when this flag is set; without it every prefixTx stays null. A
    // selector value that no branch handles also leaves its table null.
    boolean useParentTable = header_.get(HeaderFlags.USE_PARENT_TABLE) != 0;
    if (useParentTable) {
      int selector;

      // select table A:
      selector = tables_.get(TableSet.TABLE_A);
      if (selector == 0) {
        prefixTx1 = CodeTable.TABLE_A1;
      } else if (selector == 1) {
        prefixTx1 = CodeTable.TABLE_A2;
      }

      // select table B:
      selector = tables_.get(TableSet.TABLE_B);
      if (selector == 0) {
        prefixTx2 = CodeTable.TABLE_B1;
      } else if (selector == 1) {
        prefixTx2 = CodeTable.TABLE_B2;
      } else if (selector == 2) {
        prefixTx2 = CodeTable.TABLE_B3;
      }

      // select table C:
      selector = tables_.get(TableSet.TABLE_C);
      if (selector == 0) {
        prefixTx3 = CodeTable.TABLE_C1;
      } else if (selector == 1) {
        prefixTx3 = CodeTable.TABLE_C2;
      } else if (selector == 2) {
        prefixTx3 = CodeTable.TABLE_C3;
      }

      // select table D:
      selector = tables_.get(TableSet.TABLE_D);
      if (selector == 0) {
        prefixTx4 = CodeTable.TABLE_D1;
      } else if (selector == 1) {
        prefixTx4 = CodeTable.TABLE_D2;
      }

      // select table E:
      selector = tables_.get(TableSet.TABLE_E);
      if (selector == 0) {
        // Tables E, F and G take their entries from the D tables, not from tables of their own.
        prefixTx5 = CodeTable.TABLE_D1;
      } else if (selector == 1) {
        prefixTx5 = CodeTable.TABLE_D2;
      }

      // select table F:
      selector = tables_.get(TableSet.TABLE_F);
      if (selector == 0) {
        prefixTx6 = CodeTable.TABLE_D1;
      } else if (selector == 1) {
        prefixTx6 = CodeTable.TABLE_D2;
      }

      // select table G:
      selector = tables_.get(TableSet.TABLE_G);
      if (selector == 0) {
        prefixTx7 = CodeTable.TABLE_D1;
      } else if (selector == 1) {
        prefixTx7 = CodeTable.TABLE_D2;
      }

      // select table H:
      selector = tables_.get(TableSet.TABLE_H);
      if (selector == 0) {
        prefixTx8 = CodeTable.TABLE_H1;
      }
    }
    ;

    // read prefix code table:
    int[][] table1;
    int[][] table2;
    if (useParentTable) {
      // Table1 has 32 direct code-length symbols, three run symbols and an end row; table2 has one
      // row per block plus an end row.
      table1 = new int[36][4];
      table2 = new int[numChunks + 1][4];
      int i;

      // read table in compressed form:
      reader.align();
      for (i = 0; i < 32; i++) {
        // Each of the 32 direct symbols gets a 4-bit code length read from the stream in this
        // order.
        table1[i] = new int[] { i, reader.readBits(4), 0, 0 };
      }
      // The run symbols fall in the ranges tested below: 259 exceeds 256, so it repeats the
      // previous length 3 times, and 515 and 523 exceed 512, so they write 3 and 11 zero lengths.
      table1[32] = new int[] { 259, reader.readBits(4), 2, 0 };
      table1[33] = new int[] { 515, reader.readBits(4), 3, 0 };
      table1[34] = new int[] { 523, reader.readBits(4), 7, 0 };
      table1[35] = new int[] { 0, 0, CodeTable.END };
      CodeTable codeTable = this.codeTable;
      int[][] rleTable = CodeTable.build(table1, 35);
      for (i = 0; i < numChunks; i++) {
        table2[i] = new int[] { i, 0, 0, 0 };
      }

      // expand run-length encoding:
      int runPos = 0;
      // Each run is cut off at numChunks, so a long run can never write past the last block row.
      while (runPos < numChunks) {
        int symbol = this.codeTable.decode(rleTable).value();
        if (symbol > 512) {
          int prefixCode = symbol - 512;
          while ((prefixCode != 0) && (runPos < numChunks)) {
            table2[runPos++][1] = 0;
            prefixCode--;
          }
        } else if (symbol > 256) {
          // A repeat at position 0 has no earlier length to copy, so it is rejected.
          if (runPos == 0) {
            throw new IOException("Repeat code without preceding code length");
          }
          int prefixCode = symbol - 256;
          while ((prefixCode != 0) && (runPos < numChunks)) {
            table2[runPos][1] = table2[runPos - 1][1];
            runPos++;
            prefixCode--;
          }
        } else {
          table2[runPos++][1] = symbol;
        }
      }
      // The extra row ends the table with a zero length, so build sees where the entries stop.
      table2[numChunks][1] = 0;
      table2[numChunks][2] = CodeTable.END;

      // build the code table:
      CodeTable prefixCodeTable = this.codeTable;
      table2 = CodeTable.build(table2, numChunks);

      // align the input stream:
      reader.align();
    } else {
      table1 = null;
      table2 = null;

      // prepare the decoder used without code tables:
      integerDecoder.setCodeLength(logN);
      integerDecoder.reset();
    }

    boolean refine = header_.get(HeaderFlags.REFINE) != 0;
    int contextUsed = header_.get(HeaderFlags.CONTEXT_USED);
    int contextRetained = header_.get(HeaderFlags.CONTEXT_RETAINED);
    int contextSize = header_.get(HeaderFlags.CONTEXT_SIZE);
    boolean extendedRefAtX = header_.get(HeaderFlags.EXTENDED_REF_AT_X) != 0;
    int codingStyleAtX = header_.get(HeaderFlags.CODING_STYLE_AT_X);
    int codingStyleAtY = header_.get(HeaderFlags.CODING_STYLE_AT_Y);
    int codingStyle = header_.get(HeaderFlags.CODING_STYLE);
    // Refinement state is set up only when the refine flag is present.
    if (refine) integerDecoder.initRefinement(codingStyle, null);

    // decode children:
    BlockDecoder bd = new BlockDecoder(regionWidth, regionHeight, integerDecoder, this.codeTable,
        log);
    // table2 is null here unless the parent-table flag was set, and the eight prefix tables are
    // null in that case as well.
    bd.decode(useParentTable, refine, checksum_,
        contextUsed, numChunks, table2, logN,
        a, contextRetained, contextSize,
        extendedRefAtX, codingStyleAtX, codingStyleAtY,
        prefixTx1, prefixTx2, prefixTx3, prefixTx4,
        prefixTx5, prefixTx6, prefixTx7, prefixTx8, codingStyle,
        ctxA, ctxB, reader);
    // When inline is set, the result is merged into the page image at regionX, regionY using the
    // combination option; otherwise it is stored as its own region at the region's location.
    if (inline_) {
      BlockDecoder parent = reader.getPage(segmentHeader.getPageNumber()).getImage();
      if (Stream.debug) {
      }
      ;
      int flags = regionFlags.get(Option.COMBINATION);
      parent.combine(bd, regionX, regionY, flags);
    } else {
      bd.setLocation(getRegionInfo().getLocation());
      reader.addRegion(bd);
    }

    // align the input stream:
    reader.align();
  }

  /**
   * Reads in stream order: the flag word, then the table selector word only when the parent-table
   * flag is set, then four context values only when refine is on and the coding style is 0.
   */
  private void readHeader() throws IOException {
    int flags;
    short[] buf = new short[2];
    reader.read(buf);
    flags = Utils.toInt16(buf);
    header_.set(flags);
    if (Stream.debug) {
    }
    ;
    boolean useParentTable =
        header_.get(HeaderFlags.USE_PARENT_TABLE) != 0;
    if (useParentTable) {
      short[] tableBuf = new short[2];
      reader.read(tableBuf);
      flags = Utils.toInt16(tableBuf);
      tables_.set(flags);
      if (Stream.debug) {
      }
      ;
    }

      ;
    boolean refine =
        header_.get(HeaderFlags.REFINE) != 0;
    int codingStyle = header_.get(HeaderFlags.CODING_STYLE);
    if (refine && (codingStyle == 0)) {
      ctxA[0] = readShortValue();
      ctxB[0] = readShortValue();
      ctxA[1] = readShortValue();
      ctxB[1] = readShortValue();
    }
  }

  /**
   * Returns the decoder's own flags object, so changes the caller makes are seen by this decoder.
   */
  public HeaderFlags getHeader() {
    return header_;
  }

  public TableSet getTables() {
    return tables_;
  }

}
