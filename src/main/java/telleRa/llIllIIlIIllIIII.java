package telleRa;

import java.io.File;
import java.util.ArrayList;

/**
 * Merges the part files of one downloaded detail file.
 */
public class llIllIIlIIllIIII extends Thread
{
	public boolean _$11 = false;
	public String _$9;

	public llIllIIlIIllIIII(llIIIIIlIIllIIII parent, String name, ArrayList<File> parts)
	{
		_$9 = name;
	}

	public void run()
	{
		throw new UnsupportedOperationException();
	}
}
