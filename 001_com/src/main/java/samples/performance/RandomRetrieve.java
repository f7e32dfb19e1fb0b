/*
 * Picks a random subset of a text file's lines when constructed and hands it out as an array
 * through getRandomNames.
 */
package samples.performance;

import com.eltelor.common.util.Cons;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Random;

public class RandomRetrieve
{
	private int modulus = 0;
	private String file_name = null;
	private String[] random_names = null;
	private Random random = new Random ();

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public RandomRetrieve (String f, int m)
	{
		modulus = m;
		file_name = f;

		init ();
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public String[] getRandomNames ()
	{
		return random_names;
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	private void init ()
	{
		try (BufferedReader in = new BufferedReader (new FileReader (file_name)))
		{
			String line = null;

			Cons cons = new Cons ();

			while ((line = in.readLine ()) != null)
			{
				// keep about one line in every modulus lines
				if ((Math.abs (random.nextInt()) % modulus) == 1)
					cons.push (line);
			}

			random_names = new String[cons.size ()];
			for (int i = 0; i < random_names.length; i++)
			{
				random_names[i] = (String)cons.at(i);
			}
		}
		catch (Exception e)
		{
			// Any failure, including a missing file or a modulus of 0, is only printed, leaving
			// random_names null for getRandomNames to return.
			e.printStackTrace ();
		}
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public static void main (String args[])
	{
		// Samples about a tenth of the lines of the file named by the first argument and prints
		// them.
		RandomRetrieve rr = new RandomRetrieve(args[0], 10);
		String names[] = rr.getRandomNames ();

		for (int i = 0; i < names.length; i++)
		{
			System.out.println (names[i]);
		}
	}
}
