package idn.dewa.wltoto.togelasiabet.fragment;

/**
 * The predict tab: notifications whose type ends with "predict".
 */
public class NotifPredictFragment extends NotifListFragment {

    @Override
    protected String getType() {
        return "predict";
    }
}
