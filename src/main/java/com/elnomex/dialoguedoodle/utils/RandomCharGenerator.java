package com.elnomex.dialoguedoodle.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Builds a string from CHAR_LIST, padded with random letters from ALL_CHAR_LIST to at least
 * RANDOM_STRING_LENGTH, then shuffled.
 */
public class RandomCharGenerator {

    /**
     * The character list from which you want a random char to be picked
     */
    private String ALL_CHAR_LIST = "CEIOABSTNHULWRPLPGYANRQKVJB";
    /**
     * The length of the random char you need
     */
    private int RANDOM_STRING_LENGTH = 0;

    /** String which has all the characters of the chars to be used **/
    private String CHAR_LIST; 


    /**
     * CHAR_LIST stays null here, so generateRandomString needs the two-argument constructor.
     */
    public RandomCharGenerator() {
    }

    /**
     * Initiate this object
     * @param charList List of all the char.
     * @param length Random char length.
     */
    public RandomCharGenerator(final String charList, final int length) {
        CHAR_LIST = charList;
        RANDOM_STRING_LENGTH = length;
    }

    /**
     * This method generates random string
     * @return
     */
    public String generateRandomString() {
    	//if the list has fewer chars than the needed length, generate some more
    	if(CHAR_LIST.length() < RANDOM_STRING_LENGTH){
    		// For example, CHAR_LIST "CAT" with length 5 gives dif 2, so two random letters are
    		// appended. A longer list is never cut.
    		int dif = RANDOM_STRING_LENGTH - CHAR_LIST.length();
    		StringBuffer newCharList = new StringBuffer(CHAR_LIST);
    		for(int x=0; x< dif; x++)
    		{
    			newCharList.append(generateRandomChar());
    		}
    		// The padded list is stored, so later calls shuffle the same letters and add no more.
    		CHAR_LIST = newCharList.toString();
    	}

    	return getJumbledString(CHAR_LIST);
    }
    
    
    
    /**
     * Generate random char.
     * @return
     */
    public Character generateRandomChar() {
        return(ALL_CHAR_LIST.charAt(getRandomNumberForFullList()));
    }

    /**
     * Get a random number.
     * @return
     */
    private int getRandomNumberForFullList() {
        Random randomGenerator = new Random();
        // nextInt gives 0..n-1, so the value returned is always a valid index into ALL_CHAR_LIST.
        int randomInt = randomGenerator.nextInt(ALL_CHAR_LIST.length()) + 1;
        if(randomInt - 1 == -1) {
            return randomInt;
        } else {
            return randomInt - 1;
        }
    }

    
    private String getJumbledString(String word)
    {
        ArrayList<Character> chars = new ArrayList<Character>(word.length());
        for (char c : word.toCharArray())
           chars.add(c);

        // Only the order changes; the result has exactly the same characters as word.
        Collections.shuffle(chars);

        char[] shuffled = new char[chars.size()];

        for (int i = 0; i < shuffled.length; i++) {
           shuffled[i] = chars.get(i);
        }

        String shuffledWord = new String(shuffled);
        return shuffledWord;
    }

}
