package telleRa;

import java.util.ArrayList;

public class IntArrayHolder
{
	/**
	 * Static, so every IntArrayHolder instance shares this one value.
	 */
	public static int samplesPerBlock = 1;
	public ArrayList<int[]> arrays = new ArrayList<>();
}
