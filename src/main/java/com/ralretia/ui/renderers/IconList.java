/*
 * Keeps pixmaps in insertion order in an ArrayList, so one cell value can carry several icons to
 * index, count or iterate; of builds a list holding one icon.
 */
package com.ralretia.ui.renderers;

import com.ralretia.gamelib.Pixmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IconList implements Iterable<Pixmap>
{
	private List <Pixmap> fIcons = new ArrayList <Pixmap>();
	
	public void add(Pixmap image)
	{
		fIcons.add(image);
	}
	@Override
	public Iterator<Pixmap> iterator()
	{
		return fIcons.iterator();
	}
	public Pixmap get(int i)
	{
		return fIcons.get(i);
	}
	public int size()
	{
		return fIcons.size();
	}
	public void clear()
	{
		fIcons.clear();
	}
	public static IconList of(Pixmap p)
	{
		IconList list = new IconList();
		list.add(p);
		return list;
	}
}
