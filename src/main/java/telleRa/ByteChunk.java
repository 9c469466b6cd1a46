/*
 * Holds one block of bytes, a link to the following chunk and a tree node.
 */
package telleRa;

public class ByteChunk {
	public byte[] data = null;
	public ByteChunk next;
	public TreeNodeItem node;
}
