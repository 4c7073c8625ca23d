package com.beldevo.helpdesk.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class MyFileNameGenerator implements FileNameGenerator {
	
	@Override
	public String generate(String imageUri) {
		int begin = imageUri.lastIndexOf("/");
		int end = imageUri.lastIndexOf(".");
		// Example: ".../img/a.jpg" gives "<hash code>_a", so that the same file name in another folder or host
		// gets its own cache file; else the URI's hash code string.
		if(begin!=-1&&end!=-1&&begin<end){
			return imageUri.hashCode()+"_"+imageUri.substring(begin+1, end);
		}
		return String.valueOf(imageUri.hashCode());
	}

}
