/*
 * A bean for a shape: a thumbnail name, a resource name and a locked flag. After the no-argument
 * constructor the names are null and locked is false until the setters run.
 */
package com.belvotia.typoplus.Model;

public class Shape
{
   private String thumbName;
   private String resName;
   private boolean locked;

   public Shape()
   {

   }

   public String getThumbName()
   {
      return thumbName;
   }

   public void setThumbName(String thumbName)
   {
      this.thumbName = thumbName;
   }

   public String getResName()
   {
      return resName;
   }

   public void setResName(String resName)
   {
      this.resName = resName;
   }

   public boolean isLocked()
   {
      return locked;
   }

   public void setLocked(boolean locked)
   {
      this.locked = locked;
   }
}
