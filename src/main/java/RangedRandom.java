/*
 * Draws 15-bit random values until one falls within the inclusive range lowerLimit to upperLimit.
 */
import java.util.Random;

public class RangedRandom extends Random {

	public int nextInRange(int lowerLimit, int upperLimit) {
		int randomValue = super.next(15);
		while (randomValue < lowerLimit || randomValue > upperLimit)
			randomValue = super.next(15);
		return randomValue;

	}

}
