/*
 * Picks a display label for a numeric resource type.
 */
package telleRa;

public class TypeLabel
{
  public String throughputLabel = null;

  public String swapLabel = null;

  public String memoryLabel = null;
  public int type = 0;
  public String label = null;
  public String name = null;
  public int count = 0;

  /**
   * Types 0 to 3 map to the throughput text, 20 and 21 to memory, 18 and 19 to swap, 25 to 27 to
   * JVM, and 10 or any other value to CPU. The bundle texts are looked up once per instance and
   * cached in their fields.
   */
  public void setType(int type)
  {
    this.type = type;
    switch (this.type)
    {
    case 0:
    case 1:
    case 2:
    case 3:
      if (this.throughputLabel == null)
        this.throughputLabel = (Messages.bundle.getString("throughput_s") + " (1Mbps = 128KB)");
      this.label = this.throughputLabel;
      break;
    case 21:
    case 20:
      if (this.memoryLabel == null)
        this.memoryLabel = Messages.bundle.getString("memory");
      this.label = this.memoryLabel;
      break;
    case 18:
    case 19:
      if (this.swapLabel == null)
        this.swapLabel = Messages.bundle.getString("swap");
      this.label = this.swapLabel;
      break;
    case 25:
    case 26:
    case 27:
      this.label = "JVM";
      break;
    case 10:
      this.label = "CPU";
      break;
    default:
      this.label = "CPU";
    }
  }
}
