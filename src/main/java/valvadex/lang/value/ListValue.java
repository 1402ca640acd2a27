package valvadex.lang.value;

import java.util.ArrayList;

public class ListValue extends ArrayList<Object> {
}
