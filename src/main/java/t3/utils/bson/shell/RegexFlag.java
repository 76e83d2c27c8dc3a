package t3.utils.bson.shell;

/**
 * One java.util.regex.Pattern flag and the letter that stands for it after a /pattern/.
 */
class RegexFlag
{
    final RegexSerializer owner;
    final int flag;
    final char letter;

    RegexFlag(RegexSerializer owner, int flag, char letter)
    {
        this.owner = owner;
        this.flag = flag;
        this.letter = letter;
    }
}
