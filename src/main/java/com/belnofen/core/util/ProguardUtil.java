/*
 * Generates ProGuard -keep class rules and prints them to standard output. printKeep splits the
 * package name on dots and calls check once per segment, passing the prefix already matched, such
 * as "com.". For each of the segment's first four characters, check appends one rule that keeps
 * every sibling prefix differing at that character. The builder starts with a '#'-commented header
 * and is shared through all check calls, so rules come out in segment order.
 */
package com.belnofen.core.util;

/**
 * Prints ProGuard "-keep class" rules that cover every package except the given one.
 */
public class ProguardUtil {

    /**
     * For s = "com" with an empty head this emits a** to z** without c**, then ca** to cz**
     * without co**, then coa** to coz** without com**, then coma** to comz**.
     */
    private static void check(StringBuilder builder, String head, String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length && i < 4; i++) {
            builder.append("-keep class ");

            for (char j = 'a'; j <= 'z'; j++) {
                if (j != cs[i]) {
                    builder.append(head).append(j).append("**");
                    // The rule ends at z, or at y when z is the skipped letter, so the final
                    // pattern gets " {*;}" and no trailing comma; a non-letter character skips
                    // nothing and yields all 26.
                    if (j == 'z' || (j == 'y' && cs[i] == 'z')) {
                        builder.append(" {*;}\n");
                    } else {
                        builder.append(",");
                    }
                }
            }

            // Extending head with the matched character makes the next rule's patterns share the
            // prefix matched so far.
            head += cs[i];
            // Only segments of at most four characters reach this, because i stops below 4; it
            // keeps names that continue the segment, such as coma**.
            if (i == cs.length - 1) {
                builder.append("-keep class ");

                for (char j = 'a'; j <= 'z'; j++) {
                    builder.append(head).append(j).append("**");
                    if (j == 'z') {
                        builder.append(" {*;}\n");
                    } else {
                        builder.append(",");
                    }
                }
            }
        }
    }

    public static void printKeep(String packageName) {
        // split takes a regex, so the dot is escaped; an empty segment from doubled dots gives
        // check nothing to loop over.
        String[] split = packageName.split("\\.");
        StringBuilder builder = new StringBuilder("#不混淆所有的第三方的keep，代碼如下\n" +
                "#    public static void main(String[] args) {\n" +
                "#        printKeep(\"com.example\");//記得改成自己的包路徑名\n" +
                "#    }\n" +
                "#\n" +
                "#    private static void printKeep(String packageName) {\n" +
                "#        String[] split = packageName.split(\"\\\\.\");\n" +
                "#        StringBuilder builder = new StringBuilder();\n" +
                "#        String head = \"\";\n" +
                "#        for (String s : split) {\n" +
                "#            check(builder, head, s);\n" +
                "#            head += s + \".\";\n" +
                "#        }\n" +
                "#        System.out.println(builder.toString());//最終打印出來複製過去\n" +
                "#    }\n" +
                "#\n" +
                "#    private static void check(StringBuilder builder, String head, String s) {\n" +
                "#        char[] cs = s.toCharArray();\n" +
                "#        for (int i = 0; i < cs.length && i < 4; i++) {//4位足夠了，不然生成的太多了，看着頭疼\n" +
                "#            builder.append(\"-keep class \");\n" +
                "#            for (char j = 'a'; j <= 'z'; j++) {//目前還沒見過大寫的包名，暫時不管，如有直接加A**,B**...就行了\n" +
                "#                if (j != cs[i]) {\n" +
                "#                    builder.append(head).append(j).append(\"**\");\n" +
                "#                    if (j == 'z' || (j == 'y' && cs[i] == 'z')) {\n" +
                "#                        //最後\n" +
                "#                        builder.append(\" {*;}\\n\");\n" +
                "#                    } else {\n" +
                "#                        builder.append(\",\");\n" +
                "#                    }\n" +
                "#                }\n" +
                "#            }\n" +
                "#            head += cs[i];\n" +
                "#            if (i == cs.length - 1) {//最後再追加coma、comb、comc...\n" +
                "#                builder.append(\"-keep class \");\n" +
                "#                for (char j = 'a'; j <= 'z'; j++) {\n" +
                "#                    builder.append(head).append(j).append(\"**\");\n" +
                "#                    if (j == 'z' || (j == 'y' && cs[i] == 'z')) {\n" +
                "#                        //最後\n" +
                "#                        builder.append(\" {*;}\\n\");\n" +
                "#                    } else {\n" +
                "#                        builder.append(\",\");\n" +
                "#                    }\n" +
                "#                }\n" +
                "#            }\n" +
                "#        }\n" +
                "#    }\n");
        String head = "";
        for (String s : split) {
            check(builder, head, s);
            // head gains the whole segment, not only its first four characters, before the next
            // segment is checked.
            head += s + '.';
        }
        System.out.println(builder);
    }
}
