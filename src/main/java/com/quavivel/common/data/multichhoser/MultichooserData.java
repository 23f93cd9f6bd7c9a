/*
 * Holds a two-level grouping for a chooser: a list of named folders, each holding named sections,
 * each holding assets of any type. Both levels share NameArray, a name plus an untyped list, and
 * look up entries by a linear scan that returns the first name match or null. MultichooserFolder
 * and MultichooserSection are inner classes, so they are built through addFolder and addSection or
 * through an enclosing MultichooserData instance.
 */
package com.quavivel.common.data.multichhoser;

import java.util.ArrayList;
import java.util.Iterator;

public class MultichooserData
{
    public ArrayList<MultichooserFolder> mFolders = new ArrayList<MultichooserFolder>();

    /**
     * mArray holds sections when inside a folder and assets when inside a section.
     */
    private static class NameArray
    {
        String mName;
        ArrayList<Object> mArray;
        public NameArray(String name)
        {
            mName = name;
            mArray = new ArrayList<Object>();       
        }
    }
    
    public class MultichooserFolder extends NameArray
    {
        public static final String MULTICHOOSER_DEFAULT = "__MultichooserDefaultString__";
        
        public MultichooserFolder(String name)
        {
            super(name);
        }
        
        public MultichooserSection addSection(String name, int order)
        {
            final MultichooserSection section = new MultichooserSection(name, order);
            mArray.add(section);
            return section;
        }
        
        public MultichooserSection getSection(String name)
        {
            MultichooserSection section = null;
            if(!mArray.isEmpty())
            {
                boolean isNew = true;
                // stop at the first section with the requested name
                for(Iterator<Object> iter = mArray.iterator(); iter.hasNext() && isNew;)
                {
                    // The cast assumes the folder list holds only sections, which is true while
                    // entries come from addSection and getDefaultSection.
                    section = (MultichooserSection)iter.next();
                    isNew = !section.mName.equals(name);
                }
                
                // isNew is still true only when the loop ran out of sections without finding a
                // matching name.
                if(isNew)
                {
                    section = null;
                }
            }
            
            return section;
        }
        
        /**
         * Adds a section named MULTICHOOSER_DEFAULT with order 0 only when the folder is empty;
         * otherwise it returns the first section, whatever its name.
         */
        public MultichooserSection getDefaultSection()
        {
            if(mArray.isEmpty())
            {
                mArray.add(new MultichooserSection(MULTICHOOSER_DEFAULT, 0));
            }
            
            return (MultichooserSection) mArray.get(0);
        }
        
        public ArrayList sections()
        {
            return mArray;
        }

        public String getName()
        {
            return mName;
        }
    }

    public class MultichooserSection extends NameArray implements Comparable<MultichooserSection>
    {   
        private static final int ASC = 1;
        private static final int DEC = -1;
        private static final int SAME = 0;
        
        int mOrder;
        
        public MultichooserSection(String name, int order)
        {
            super(name);
            mOrder = order;
        }
        
        public ArrayList<?> assets()
        {
            return mArray;
        }

        public void addAsset(Object market)
        {
            mArray.add(market);
        } 

        /**
         * Returns 1 when this order is lower, so a standard sort places sections with higher
         * mOrder first; orders 1, 5 and 3 sort as 5, 3, 1.
         */
        @Override
        public int compareTo(MultichooserSection another)
        {
            return  (mOrder < another.mOrder) ? ASC : (mOrder == another.mOrder) ? SAME : DEC;
        }

        public String getName()
        {
            return mName;
        }
    }

    public MultichooserFolder addFolder(String name)
    {
        final MultichooserFolder folder = new MultichooserFolder(name);    
        mFolders.add(folder);
        return folder;
    }

    /**
     * Adds the folder as given without checking for one of the same name, so getFolder then finds
     * only the first of them.
     */
    public void addFolder(MultichooserFolder folder)
    {
        mFolders.add(folder);
    }
    
    /**
     * Returns the folder with this name, or null when there is none. With no folders this returns
     * null without touching the iterator.
     */
    public MultichooserFolder getFolder(String name)
    {
        MultichooserFolder folder = null;
        if(!mFolders.isEmpty())
        {
            Iterator<MultichooserFolder> iter = mFolders.iterator();
            do
            {
                folder = iter.next();
            } while (!folder.mName.equals(name) && iter.hasNext());
            // The loop also ends when the iterator runs out, so the last folder's name is checked
            // again to tell a match apart from exhaustion.
            if (!folder.mName.equals(name))
            {
                folder = null;
            }
        }
        return folder;
    }
}
