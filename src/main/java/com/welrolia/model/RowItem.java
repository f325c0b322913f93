/*
 * Holds one display row: an image id, a product name and a product description, each set and read
 * through its own setter and getter.
 */
package com.welrolia.model;

public class RowItem {
    /**
     * An int that stays 0 until setImageId is called.
     */
    int ImageId;
    String Product_Name;
    String Product_Description;
    
    public void setImageId(int i)
    {
        ImageId=i;
    }
    public int getImageId()
    {
        return ImageId;
    }
    public void setProduct_Name(String s)
    {
        Product_Name = s;
    }
    public void setProduct_Description(String s)
    {
        Product_Description = s;
    }
    public String getProduct_Name()
    {
    	return Product_Name;
    }
    public String getProduct_Description()
    {
    	return Product_Description;
    }
}
