#!/bin/sh
# Stand-in for the Windows command interpreter ("cmd /c") and for Oracle's exp and imp tools, which
# can't run here. WOMArchive starts <shell> <options> "<batch> <table> <action>" in its temporary
# folder; with the shell /bin/sh and this file as the options, sh runs this file, which runs the
# batch with the arguments <table> <action>. The batch finds exp and imp as the functions below,
# which do their work on PostgreSQL with psql: exp copies the parameter file's table (tables=) of the
# database of userid=user/password@host:port/database into the file (file=), imp copies the file into
# the table. Like Oracle's tools they write the log named by log=: on a failure an EXP- or IMP- line
# and an ORA-20000 line with PostgreSQL's message, which WOMArchive reads.

par() {
	sed -n "s/^$1=//p" "$parfile" | head -n 1
}

# sets parfile and log from the tool's arguments
args() {
	parfile=; log=
	for arg in "$@"; do
		case $arg in
			parfile=*) parfile=${arg#parfile=};;
			log=*) log=${arg#log=};;
		esac
	done
}

# copy <tool> <EXP|IMP> <to|from> <message>
copy() {
	userid=$(par userid)
	url="postgresql://$(echo "${userid%%@*}" | tr / :)@${userid#*@}"
	table=$(par tables)
	echo "$1: stand-in on PostgreSQL" > "$log"
	if psql -q -v ON_ERROR_STOP=1 "$url" -c "\\copy $table $3 '$(par file)'" 2> "$log.err"; then
		echo ". . $4 table $table" >> "$log"
	else
		echo "$2-00008: ORACLE error encountered" >> "$log"
		echo "ORA-20000: $(head -n 1 "$log.err")" >> "$log"
	fi
	rm -f "$log.err"
}

exp() {
	args "$@"
	copy Export EXP to exporting
}

imp() {
	args "$@"
	copy Import IMP from importing
}

set -- $1
batch=$1
shift
. "./$batch"
