package net.sw;

import java.util.HashMap;

public class AdExtras extends HashMap<String, Object> {
}
