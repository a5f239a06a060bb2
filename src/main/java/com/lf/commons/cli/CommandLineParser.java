package com.lf.commons.cli;

import com.lf.commons.util.CommandLineOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Parses command line arguments into options and their values.<br><br>
 * An option starts with a dash. An option named as taking one value takes the next argument; any other option takes
 * the following arguments up to the next option (possibly none). An argument that belongs to no option is kept as a
 * key with no values.
 */
public class CommandLineParser {

	private CommandLineParser() {
	}

	/**
	 * Returns the dashed names of the options that take exactly one value.<br><br>
	 * @param args the arguments (not used; the names do not depend on them)
	 * @param options the options taking values
	 * @return the names, e.g. -configdir
	 */
	public static String[] parseOptionNames(String[] args,CommandLineOption[] options) {
		List<String> names=new ArrayList<>();
		for (CommandLineOption option : options) {
			if (option.getValueCount()==1) {
				names.add('-'+option.getName());
			}
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Parses arguments.<br><br>
	 * @param args the arguments
	 * @param result receives each option (with its dash) and its values; a repeated option adds values
	 * @param singleValueOptions the dashed names of the options that take exactly one value
	 */
	public static void parse(String[] args,Map<String,String[]> result,String[] singleValueOptions) {
		List<String> single=Arrays.asList(singleValueOptions);
		int i=0;
		while (i<args.length) {
			String arg=args[i++];
			List<String> values=new ArrayList<>();
			if (arg.startsWith("-") && arg.length()>1) {
				if (single.contains(arg)) {
					if (i<args.length) {
						values.add(args[i++]);
					}
				}
				else {
					while (i<args.length && !(args[i].startsWith("-") && args[i].length()>1)) {
						values.add(args[i++]);
					}
				}
			}
			String[] previous=result.get(arg);
			if (previous!=null) {
				values.addAll(0,Arrays.asList(previous));
			}
			result.put(arg,values.toArray(new String[0]));
		}
	}
}
