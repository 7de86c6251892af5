package idn.dewa.wltoto.togelasiabet.fragment;

/**
 * The result tab: notifications whose type ends with "result".
 */
public class NotifResultFragment extends NotifListFragment {

    @Override
    protected String getType() {
        return "result";
    }
}
