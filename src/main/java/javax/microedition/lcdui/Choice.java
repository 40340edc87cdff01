/*
 * Interface for MIDP lists of choices. Elements are numbered from 0 to size() − 1, and the
 * implementations keep each element's string, image, font and selected state.
 */
package javax.microedition.lcdui;

/**
 * MIDP's set of choices, shown by the choice group items.
 */
public interface Choice {
    /**
     * Adds an element at the end and returns its index.
     */
    int append(String stringPart, Image imagePart);

    void insert(int elementNum, String stringPart, Image imagePart);

    void delete(int elementNum);

    void deleteAll();

    void set(int elementNum, String stringPart, Image imagePart);

    String getString(int elementNum);

    Image getImage(int elementNum);

    boolean isSelected(int elementNum);

    int getSelectedIndex();

    /**
     * Fills the array with each element's selected state and returns how many are selected.
     */
    int getSelectedFlags(boolean[] selectedArray_return);

    /**
     * Selects or deselects the element at elementNum.
     */
    void setSelectedIndex(int elementNum, boolean selected);

    void setSelectedFlags(boolean[] selectedArray);

    void setFont(int elementNum, Font font);

    Font getFont(int elementNum);

    int getFitPolicy();

    void setFitPolicy(int fitPolicy);

    int size();
}
