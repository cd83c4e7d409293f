package android.databinding;

/**
 * Written by hand in place of what the data binding compiler generates for this app: the mapper
 * DataBindingUtil looks up by this name. It hands layouts on to the kit's mapper (which brings the
 * base adapters' mapper along through collectDependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.welbefen.kit.DataBinderMapperImpl());
    }
}
