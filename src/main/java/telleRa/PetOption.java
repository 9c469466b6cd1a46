/*
 * Mutable holder for a single done flag, initially false.
 */
package telleRa;

public class PetOption {
	public boolean done = false;
}
