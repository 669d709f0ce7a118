# Turns R.java's ids into aapt's public.xml, so that aapt pins each resource at R.java's number.
BEGIN { print "<resources>" }
/public static final class/ { kind = $5 }
kind != "styleable" && /^ *(public static final int )?[A-Za-z0-9_]+ = [0-9]+;/ {
    sub(/^ *(public static final int )?/, "")
    sub(/;.*/, "")
    printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", kind, $1, $3
}
END { print "</resources>" }
